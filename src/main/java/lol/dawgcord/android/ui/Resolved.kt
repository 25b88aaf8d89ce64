/*
 * Private holder pairing optional text, image and numeric values.
 */
package lol.dawgcord.android.ui

private class Resolved(val text: String?, val image: String?, val number: Double?)
