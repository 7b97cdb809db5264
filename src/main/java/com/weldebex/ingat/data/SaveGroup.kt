package com.weldebex.ingat.data

import com.weldebex.ingat.net.GroupBody
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.IngatApi

import kotlinx.coroutines.flow.update

internal suspend fun Store.saveGroup(api: IngatApi, id: String?, body: GroupBody): GroupDTO {
    // On update the members are left out (an empty list is not encoded); only a create passes them.
    val group = if (id != null) api.updateGroup(id, body.copy(memberIds = emptyList())) else api.createGroup(body)
    _state.update { it.copy(groups = it.groups + (group.id to group)) }
    save()
    return group
}
