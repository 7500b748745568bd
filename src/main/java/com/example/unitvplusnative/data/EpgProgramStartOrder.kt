package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.EpgProgram

/** Orders EPG programs by start time. */
class EpgProgramStartOrder : Comparator<EpgProgram> {
    /**
     * Ascending by start time; programs with equal start times compare as equal, and a null start,
     * if allowed, sorts first.
     */
    override fun compare(first: EpgProgram, second: EpgProgram): Int =
        compareValues(first.startMillis, second.startMillis)
}
