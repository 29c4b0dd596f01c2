package model

/** The Hijri sync setting of the settings list: corrections synced from the backend, or set by hand. */
enum class HijriSyncMode { AUTO, MANUAL }

typealias CorrectionMethod = HijriSyncMode
