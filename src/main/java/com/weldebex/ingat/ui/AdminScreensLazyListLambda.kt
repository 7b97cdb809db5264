/*
 * Holds the admin screen's states, coroutine scope, store, admin flag and clipboard, and when
 * invoked with a list scope hands all of them to buildAdminList, returning whatever it returns.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.weldebex.ingat.data.Store
import kotlinx.coroutines.CoroutineScope

/**
 * Every value is captured once at construction, so the function object reads the current contents
 * of the same MutableState instances on each call.
 */
class AdminScreensLazyListLambda(
    val nameState: MutableState<*>,
    val scope: CoroutineScope,
    val store: Store,
    val isAdmin: Boolean,
    val emailState: MutableState<*>,
    val passwordState: MutableState<*>,
    val roleState: MutableState<*>,
    val startDateState: MutableState<*>,
    val endDateState: MutableState<*>,
    val searchState: MutableState<*>,
    val pageState: MutableState<*>,
    val sortState: MutableState<*>,
    val filterState: MutableState<*>,
    val dialogState: MutableState<*>,
    val loadingState: MutableState<*>,
    val errorState: MutableState<*>,
    val clipboard: ClipboardManager,
    val resultState: MutableState<*>
) : (Any?) -> Any? {
    /**
     * The cast to LazyListScope is unchecked at compile time; null or any other type throws
     * ClassCastException.
     */
    override fun invoke(listScope: Any?): Any? {
        // Arguments are positional, so their order must match buildAdminList's parameters, with
        // the list scope last.
        return buildAdminList(
            nameState,
            scope,
            store,
            isAdmin,
            emailState,
            passwordState,
            roleState,
            startDateState,
            endDateState,
            searchState,
            pageState,
            sortState,
            filterState,
            dialogState,
            loadingState,
            errorState,
            clipboard,
            resultState,
            listScope as LazyListScope
        )
    }
}
