package com.weldebex.ingat.ui

import com.weldebex.ingat.net.AdminSupportDTO

// Orders support messages by creation time, oldest first.
internal object AdminThreadCreatedAtComparator : Comparator<AdminSupportDTO> {
    /**
     * If createdAt is null, compareValues sorts it before any set value.
     */
    override fun compare(o1: AdminSupportDTO, o2: AdminSupportDTO) =
        compareValues(o1.createdAt, o2.createdAt)

}
