/*
 * Pairs placeholder route patterns with builders that fill them, so setupNew, setupEdit and detail
 * must keep the same shape as SETUP_NEW, SETUP_EDIT and DETAIL.
 */
package me.river.nightbell.ui

/** Navigation routes and the helpers that build concrete route strings. */
object Routes {
    const val DASHBOARD = "dashboard"
    const val SETUP_NEW = "setup?template={template}"
    const val SETUP_EDIT = "setup/{monitorId}"
    const val PAGER_SETUP = "pager-setup"
    const val DETAIL = "detail/{monitorId}"
    const val SETTINGS = "settings"

    /**
     * With no template id, the query parameter is still present but left empty.
     */
    fun setupNew(templateId: String? = null) = "setup?template=${templateId ?: ""}"

    fun setupEdit(id: String) = "setup/$id"

    fun detail(id: String) = "detail/$id"
}
