/*
 * Gives fragments a common lifecycle scaffold: a subclass supplies a layout id through bindView,
 * which onCreateView inflates, and may opt into a toolbar that onViewCreated installs as the host
 * activity's action bar. onStop and onStart together turn a return from the stopped state into an
 * onRestart call, and the shared disposables are cleared in onDestroy. The action bar helpers act
 * only when the host is an AppCompatActivity and otherwise do nothing.
 */
package tech.syledex.etravel.ui

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.disposables.CompositeDisposable

import tech.syledex.etravel.R
import tech.syledex.etravel.util.DialogUtils

abstract class BaseFragment : Fragment() {
    open var TAG: String = this::class.java.simpleName
    val disposables = CompositeDisposable()
    open lateinit var loadingDialog: Dialog
    private var isStopped: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Assigned in onCreate, so loadingDialog is usable from onCreate onward; reading it
        // earlier throws because it is lateinit.
        loadingDialog = DialogUtils.showLoadingDialog(activity)
    }

    override fun onStart() {
        // The flag is set only by onStop, so the first start after creation skips onRestart and
        // later starts call it before super.onStart.
        if (isStopped) {
            onRestart()
            isStopped = false
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the current subscriptions but leaves the container reusable.
        disposables.clear()
    }

    abstract fun bindView(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(bindView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (haveToolbar()) {
            // When haveToolbar returns true, the layout must hold a Toolbar with id toolbar, or
            // this cast throws; setTitle likewise needs a TextView with id toolbar_title.
            setSupportActionBar(requireView().findViewById(R.id.toolbar) as Toolbar)
            getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        }
    }

    open fun onRestart() {

    }

    open fun haveToolbar(): Boolean {
        return false
    }

    fun getAppCompatActivity(): AppCompatActivity? {
        val activity = activity
        if (activity !is AppCompatActivity) return null
        return activity
    }

    fun getSupportActionBar(): ActionBar? {
        return getAppCompatActivity()?.getSupportActionBar()
    }

    fun setTitle(title: CharSequence) {
        val titleView = requireView().findViewById(R.id.toolbar_title) as TextView
        titleView.text = title
    }

    /** support-fragment 28 has no requireView(); the view is there from onCreateView on. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")

    fun showTitleBackButton() {
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setSupportActionBar(toolbar: Toolbar?) {
        getAppCompatActivity()?.setSupportActionBar(toolbar)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The up button finishes the whole host activity and reports the item as handled.
            android.R.id.home -> {
                activity?.finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
