/*
 * Two callbacks an implementer supplies: one to refresh, one to load more.
 */
package cn.jalrimex.comm.refresh

interface SGRefreshListener{
    fun doRefresh()
    fun doLoadMore()
}
