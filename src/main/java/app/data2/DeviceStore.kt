package app.data2

/** The resume-position store under the name the settings screen uses. */
typealias DeviceStore = ResumeStore
