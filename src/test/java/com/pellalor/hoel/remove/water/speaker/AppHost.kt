/*
 * Shared Robolectric test helpers: they reset static test state, start the app, advance the main
 * looper, and write out what the screen shows as text. launch finds the single activity the
 * manifest registers for MAIN/LAUNCHER in the app's package, builds it with that intent and runs
 * it through setup. It then idles so that delayed main-thread work has run before the test looks.
 * screen walks the view tree to make a plain-text snapshot that the tests print.
 */
package com.pellalor.hoel.remove.water.speaker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.material.navigation.NavigationView
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The host's part: starts the app as Android does, from the manifest's launcher intent. */
object AppHost {
    /** Robolectric keeps static state between tests: the stand-ins start again as on a new install. */
    fun newInstall() {
        InterstitialAd.resetForTest()
        ConsentInformation.resetForTest()
        BillingClient.resetForTest()
        FirebaseAnalytics.loggedEvents.clear()
    }

    fun launch(idleMs: Long = 7000): ActivityController<Activity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() throws unless exactly one launcher activity resolves, so a missing or second
        // launcher entry fails the test here.
        val info = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        intent.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
        idle(idleMs)
        return controller
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time; the default of 0 runs
     * only the tasks already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** What the screen shows: toolbar title, visible texts, an open dialog's texts, the drawer's items. */
    fun screen(activity: Activity): String {
        val out = StringBuilder("Title: ${(activity as AppCompatActivity).supportActionBar?.title}\nScreen:")
        texts(activity.findViewById(R.id.nav_host_fragment), out)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { out.append("\nDialog:"); texts(it.window!!.decorView, out) }
        val menu = activity.findViewById<NavigationView>(R.id.drawer_nav_view).menu
        out.append("\nDrawer:")
        for (i in 0 until menu.size()) menu.getItem(i).takeIf { it.isVisible }?.let { out.append(" [${it.title}]") }
        // Reports whether the splash view is still in the hierarchy.
        out.append("\nSplash shown: ${activity.findViewById<View>(R.id.splash_screen_bis) != null}")
        return out.toString()
    }

    private fun texts(view: View, out: StringBuilder) {
        // A view that is not VISIBLE is skipped along with all its children, and empty texts are
        // left out.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) out.append(" [${view.text}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }
}
