/*
 * Wraps FragmentManager transactions so an activity or fragment can add, replace, show or hide a
 * fragment in one call. Every operation goes through inTransaction, which builds a transaction
 * from the given lambda and commits it with state loss allowed. Only addChildFragment also runs
 * pending transactions at once. Show and hide act on fragments that are already added, so the
 * usual order is to add first and then toggle visibility. The host-first functions at the end
 * forward to the extensions.
 */
package com.cynero.kskd.extended

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import cn.jalrimex.comm.util.LUtil

/**
 * FragmentActivity添加Fragment扩展
 */
fun FragmentActivity.addFragment(fragment: Fragment, frameId: Int) {
    // Logs the fragment's toString before adding it.
    LUtil.i("addFragment$fragment")
    // Each call adds another instance to the container. Use replaceFragment to swap out the
    // current one.
    supportFragmentManager.inTransaction { add(frameId, fragment) }
}

/**
 * FragmentActivity替换Fragment扩展
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, frameId: Int) {
    // replace removes every fragment currently in the frameId container and then adds this one.
    supportFragmentManager.inTransaction { replace(frameId, fragment) }
}

/**
 * FragmentActivity展示Fragment
 */
fun FragmentActivity.showFragment(fragment: Fragment) {
    // The fragment must already be added to this manager, or show and hide have nothing to act on.
    supportFragmentManager.inTransaction { show(fragment) }
}

/**
 * FragmentActivity隐藏Fragment
 */
fun FragmentActivity.hideFragment(fragment: Fragment) {
    // hide keeps the fragment and its view alive and only makes the view invisible.
    supportFragmentManager.inTransaction { hide(fragment) }
}

/**
 * Fragment事务扩展
 */
fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    // The commit is scheduled rather than run at once. It is allowed after state is saved, but the
    // change may be lost if the activity is recreated.
    beginTransaction().func().commitAllowingStateLoss()
}

/**
 * Fragment添加子Fragment扩展
 */
fun Fragment.addChildFragment(fragment: Fragment, frameId: Int) {
    LUtil.i("addChildFragment$fragment")
    this.childFragmentManager.inTransaction { add(frameId, fragment) }
    // run at once, so that an isAdded check right after this sees the fragment added
    this.childFragmentManager.executePendingTransactions()
}

/**
 * Fragment展示Fragment
 */
fun Fragment.showChildFragment(fragment: Fragment) {
    // Child operations go through childFragmentManager, so the fragment must have been added to
    // this parent, not to the activity.
    this.childFragmentManager.inTransaction { show(fragment) }
}

/**
 * Fragment隐藏Fragment
 */
fun Fragment.hideChildFragment(fragment: Fragment) {
    this.childFragmentManager.inTransaction { hide(fragment) }
}

/*
 * The same operations with the host passed first, as some callers write them.
 */
@JvmName("addFragmentTo")
fun addFragment(activity: FragmentActivity, fragment: Fragment, frameId: Int) = activity.addFragment(fragment, frameId)

/**
 * Each host-first form compiles to the same JVM signature as its extension counterpart, so each
 * needs a distinct JvmName. From Kotlin both are called by the same name, while Java calls, for
 * example, showFragmentIn.
 */
@JvmName("showFragmentIn")
fun showFragment(activity: FragmentActivity, fragment: Fragment) = activity.showFragment(fragment)

@JvmName("hideFragmentIn")
fun hideFragment(activity: FragmentActivity, fragment: Fragment) = activity.hideFragment(fragment)

@JvmName("addChildFragmentTo")
fun addChildFragment(parent: Fragment, fragment: Fragment, frameId: Int) = parent.addChildFragment(fragment, frameId)

@JvmName("showChildFragmentIn")
fun showChildFragment(parent: Fragment, fragment: Fragment) = parent.showChildFragment(fragment)

@JvmName("hideChildFragmentIn")
fun hideChildFragment(parent: Fragment, fragment: Fragment) = parent.hideChildFragment(fragment)
