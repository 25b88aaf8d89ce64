// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A named histogram kept in Java: samples below min or above max fall into the edge buckets. */
class Histogram {
    final String name;
    private final int min, max;
    final List<Integer> samples = new CopyOnWriteArrayList<>();

    private Histogram(String name, int min, int max) { this.name = name; this.min = min; this.max = max; }

    public static Histogram createCounts(String name, int min, int max, int bucketCount) { return new Histogram(name, min, max); }

    public static Histogram createEnumeration(String name, int max) { return new Histogram(name, 0, max); }

    public void addSample(int sample) { samples.add(Math.max(min, Math.min(max, sample))); }
}
