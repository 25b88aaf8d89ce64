/*
 * Each function gets or sets one Compose state holder passed in by the caller, so no function here
 * keeps state of its own.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import kotlin.Pair

// Small helpers that read and write Compose state holders for the settings pages.

private fun readField1(state: MutableState<String>): String = state.value

/**
 * Reading .value during composition subscribes the caller to this holder, so a later write makes
 * that caller recompose.
 */
private fun readField2(state: MutableState<String>): String = state.value

private fun readField3(state: MutableState<String>): String = state.value

private fun readField4(state: MutableState<String>): String = state.value

private fun readField5(state: MutableState<String>): String = state.value

private fun readFlag1(state: MutableState<Boolean>): Boolean = state.value

/**
 * Marked internal, unlike the private helpers, so other files in the same module can flip this
 * flag.
 */
internal fun setFlag1(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setSettingsMainText(state: MutableState<String>, value: String) { state.value = value }

/**
 * The value parameter is non-null, so this can fill an empty holder but never clear it back to
 * null.
 */
private fun setStandingJson(state: MutableState<JsonObject?>, value: JsonObject) { state.value = value }

internal fun setStandingText1(state: MutableState<String>, value: String) { state.value = value }

private fun setStandingText2(state: MutableState<String>, value: String) { state.value = value }

/**
 * Writes through floatValue, which keeps the number as a primitive float instead of boxing it.
 */
private fun setFontScale(state: MutableFloatState, value: Float) { state.floatValue = value }

internal fun setAccessibilityValue1(state: MutableFloatState, value: Float) { state.floatValue = value }

internal fun setAccessibilityValue2(state: MutableFloatState, value: Float) { state.floatValue = value }

internal fun setVoiceValue1(state: MutableFloatState, value: Float) { state.floatValue = value }

internal fun setVoiceValue2(state: MutableFloatState, value: Float) { state.floatValue = value }

internal fun setVoiceValue3(state: MutableFloatState, value: Float) { state.floatValue = value }

internal fun setVoiceValue4(state: MutableFloatState, value: Float) { state.floatValue = value }

/**
 * Like the JSON setter, this only ever stores a non-null pair.
 */
internal fun setNotificationPair(state: MutableState<Pair<String, Boolean>?>, value: Pair<String, Boolean>) { state.value = value }

private fun setField1(state: MutableState<String>, value: String) { state.value = value }

private fun setField2(state: MutableState<String>, value: String) { state.value = value }

/**
 * Of the five field setters, only this one is internal; the rest are private to this file.
 */
internal fun setField3(state: MutableState<String>, value: String) { state.value = value }

private fun setField4(state: MutableState<String>, value: String) { state.value = value }

private fun setField5(state: MutableState<String>, value: String) { state.value = value }
