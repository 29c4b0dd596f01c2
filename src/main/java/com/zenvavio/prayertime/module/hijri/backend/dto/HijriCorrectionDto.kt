/*
 * Carries one correction value for a year and month, and @Keep protects it from shrinking.
 */
package com.zenvavio.prayertime.module.hijri.backend.dto

import androidx.annotation.Keep

@Keep
data class HijriCorrectionDto(
    val year: Int,
    val month: Int,
    val correction: Int
)
