/*
 * Hosts the storefront in a WebView and adds the native shell around it: bottom navigation,
 * pull-to-refresh, downloads, an offline panel and an optional biometric lock. The companion
 * functions are static entry points that the WebView clients and listeners call back into with
 * this activity, reading and writing its binding and public fields. Link routing keeps allowed app
 * hosts in the WebView and sends other schemes out through openExternalUrl. The lock state lives
 * in the "biometric_lock" preference, the authenticated flag and the pause timestamp, and onResume
 * combines these to decide whether to show the prompt again.
 */
package com.beltatro.shop

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.isVisible
import app.webview.AppDownloadListener
import app.webview.AppUrlChecker
import app.webview.AppWebChromeClient
import app.webview.AppWebViewClient
import app.webview.BackCallbackHolder
import app.webview.BiometricAuthCallback
import app.webview.JsResultCallback
import app.webview.MainActivityListener
import app.webview.PreferencesProvider
import com.google.android.material.snackbar.Snackbar
import databinding.MainBinding
import tasks.LockCheckRunnable
import java.net.URI
import java.util.Locale

/**
 * Activity that shows the shop website in a [WebView] and adds bottom navigation,
 * pull-to-refresh, downloads, an offline state and an optional biometric lock.
 */
class MainActivity : AppCompatActivity() {

  /**
   * Created on first access, so it is not read before the activity has a context.
   */
  private val preferences: SharedPreferences by lazy(PreferencesProvider(this))

  lateinit var binding: MainBinding

  /**
   * The WebView's pending file-chooser result; onDestroy answers it with null so a waiting chooser
   * is not left open.
   */
  @JvmField
  var fileChooserCallback: ValueCallback<Array<Uri>>? = null

  @JvmField
  var pendingUri: Uri? = null
  @JvmField
  var hasLoadError = false
  /**
   * Starts at 0, so the first onResume always counts as a pause longer than the 30-second window.
   */
  private var lastPauseTimestamp = 0L
  @JvmField
  var authenticated = false
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Posted to the main handler on every resume and removed on pause and destroy, so it only runs
   * while the activity is in the foreground.
   */
  private val pendingTask = LockCheckRunnable(this)
  /**
   * Registered in a field initializer because registerForActivityResult must be called before the
   * activity is started.
   */
  @JvmField
  val activityResultLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityListener(this))

  companion object {

    /**
     * Opens the URL outside the WebView or reloads it upgraded to HTTPS and returns true;
     * returns false when the WebView should load it itself.
     */
    @JvmStatic
    fun handleUrlLoading(activity: MainActivity, url: String): Boolean {
      // Plain http links to allowed hosts are rewritten first, so the host check below sees the
      // https form.
      val upgradedUrl = upgradeAllowedHttpToHttps(url)
      if (AppUrlChecker.isAppUrl(upgradedUrl)) {
        // Returns true only when the URL was rewritten, which cancels the http load and starts the
        // https one; an unchanged app URL returns false and the WebView loads it itself.
        if (upgradedUrl != url) activity.binding.webView.loadUrl(upgradedUrl)
        return upgradedUrl != url
      }

      // An unparsable URL or one without a scheme is consumed and goes nowhere.
      val uri = runCatching { upgradedUrl.toUri() }.getOrNull() ?: return true
      val scheme = uri.scheme?.lowercase() ?: return true

      return when (scheme) {
        "http" -> {
          activity.openExternalUrl(upgradedUrl)
          true
        }

        "https" -> {
          activity.openExternalUrl(upgradedUrl)
          true
        }

        "bkash", "nagad", "whatsapp", "market", "mailto", "tel", "sms", "geo", "intent" -> {
          activity.openExternalUrl(upgradedUrl)
          true
        }

        "data", "blob", "about" -> {
          // These schemes hold inline or blank content, so the WebView keeps them.
          false
        }

        else -> {
          // Any other scheme is swallowed, and is neither loaded nor opened outside.
          true
        }
      }
    }

    private fun upgradeAllowedHttpToHttps(input: String): String {
      val uri = runCatching { URI(input) }.getOrNull() ?: return input
      val scheme = uri.scheme ?: return input
      if (!scheme.equals("http", ignoreCase = true)) return input

      val host = uri.host?.lowercase(Locale.ROOT) ?: return input
      if (host !in AppUrlChecker.allowedHosts) return input

      return URI(
        "https",
        uri.userInfo,
        uri.host,
        uri.port,
        uri.path,
        uri.query,
        uri.fragment
      ).toString()
    }

    /**
     * Reads the cart item count from the current page. Result is passed back
     * through [JsResultCallback].
     */
    @JvmStatic
    fun updateCartCount(activity: MainActivity) {
      // The binding is only set once onCreate has run.
      if (!activity::binding.isInitialized) return
      val currentUrl = activity.binding.webView.url
      if (currentUrl.isNullOrBlank()) return

      // Prefers the header badge's data-cart-total; with no badge, parseInt is skipped and the
      // result is NaN, so it sums the quantity inputs on the cart form instead, counting
      // unparsable values as 0 (inputs "2", "x", "3" give 5).
      activity.binding.webView.evaluateJavascript(
        """
                (() => {
                  const icon = document.querySelector(
                    '#ast-mobile-header [data-cart-total], .ast-site-header-cart [data-cart-total]'
                  );
                  const fromHeader = icon ? Number.parseInt(icon.dataset.cartTotal || '0', 10) : NaN;
                  if (Number.isFinite(fromHeader)) return fromHeader;
                  return Array.from(document.querySelectorAll(
                    '.woocommerce-cart-form .cart_item input.qty'
                  )).reduce((total, input) => total + (Number.parseInt(input.value || '0', 10) || 0), 0);
                })();
            """.trimIndent(), JsResultCallback(activity, 1)
      )
    }

    @JvmStatic
    fun setLoadingVisible(activity: MainActivity, visible: Boolean) {
      activity.binding.progressOverlay.isVisible = visible
    }

    @JvmStatic
    fun selectNavItemForPath(activity: MainActivity, url: String) {
      // An unparsable URL yields an empty path, which falls through to Home.
      val path = runCatching { url.toUri().path.orEmpty() }.getOrDefault("")
      // Prefix tests: "/checkout/order-received" selects Cart, "/product/shirt" selects Shop, and
      // "/" selects Home.
      val menuId = when {
        path.startsWith("/shop") ||
            path.startsWith("/product") ||
            path.startsWith("/product-category") -> R.id.navShop

        path.startsWith("/cart") || path.startsWith("/checkout") -> R.id.navCart
        else -> R.id.navHome
      }
      activity.binding.bottomNav.menu.findItem(menuId).isChecked = true
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash screen has to be installed before super.onCreate.
    installSplashScreen()
    super.onCreate(savedInstanceState)

    binding = MainBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // Third-party cookies are allowed for this WebView only.
    CookieManager.getInstance().apply {
      setAcceptCookie(true)
      setAcceptThirdPartyCookies(binding.webView, true)
    }

    binding.webView.settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      cacheMode = WebSettings.LOAD_DEFAULT
      mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
      allowFileAccess = false
      allowContentAccess = true
      setSupportMultipleWindows(false)
      javaScriptCanOpenWindowsAutomatically = false
      mediaPlaybackRequiresUserGesture = true
      setBuiltInZoomControls(false)
      setDisplayZoomControls(false)
      // Appends a marker so the site can tell requests come from the app.
      userAgentString += " ExampleShopAndroid/1.0.1"

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        safeBrowsingEnabled = true
      }
    }

    WebView.setWebContentsDebuggingEnabled(false)

    binding.webView.webViewClient = AppWebViewClient(this)
    binding.webView.webChromeClient = AppWebChromeClient(this)
    binding.webView.setDownloadListener(AppDownloadListener(this))

    binding.bottomNav.setOnItemSelectedListener(MainActivityListener(this))

    binding.swipeRefresh.apply {
      setColorSchemeResources(R.color.brand_primary)
      setOnRefreshListener(MainActivityListener(this@MainActivity))
    }

    binding.retryButton.setOnClickListener {
      if (isNetworkAvailable()) {
        showOfflineState(false)
        binding.webView.reload()
      }
    }

    // Back presses go to the holder, which gets this activity.
    onBackPressedDispatcher.addCallback(this, BackCallbackHolder(this))

    // A launch URL is only used when it belongs to an allowed app host.
    val deepLinkUrl = intent?.dataString?.takeIf { AppUrlChecker.isAppUrl(it) }
    val restoredUrl = savedInstanceState?.getString("current_url")
    // Precedence: deep link, then the URL saved in onSaveInstanceState, then the storefront home
    // page.
    val initialUrl = deepLinkUrl ?: restoredUrl ?: "https://storefront.example/"
    binding.webView.loadUrl(initialUrl)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)
    // The checkmark mirrors the stored lock preference every time the menu is built.
    menu.findItem(R.id.action_biometric_toggle).isChecked =
      preferences.getBoolean("biometric_lock", false)
    return true
  }

  override fun onDestroy() {
    // Stops the lock check from running after the activity is gone.
    handler.removeCallbacks(pendingTask)
    fileChooserCallback?.onReceiveValue(null)
    // The page is stopped and blanked before destroy so it does no more work during teardown.
    binding.webView.apply {
      stopLoading()
      loadUrl("about:blank")
      clearHistory()
      removeAllViews()
      destroy()
    }
    super.onDestroy()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Links that are not app URLs are ignored while the activity is already open.
    intent.dataString?.takeIf { AppUrlChecker.isAppUrl(it) }?.let { binding.webView.loadUrl(it) }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
    R.id.action_refresh -> {
      binding.webView.reload(); true
    }

    R.id.action_open_browser -> {
      val currentUrl: String = binding.webView.url ?: "https://storefront.example/"
      openExternalUrl(currentUrl)
      true
    }

    R.id.action_biometric_toggle -> {
      val canUseBiometric = BiometricManager.from(this).canAuthenticate(
        BIOMETRIC_STRONG or DEVICE_CREDENTIAL
      ) == BiometricManager.BIOMETRIC_SUCCESS
      // Turning the lock on is refused when neither a strong biometric nor a device credential can
      // be used; turning it off never needs this check.
      if (!item.isChecked && !canUseBiometric) {
        Snackbar.make(binding.root, R.string.biometric_setup_required, Snackbar.LENGTH_LONG)
          .show()
      } else {
        val enable = !item.isChecked
        preferences.edit().putBoolean("biometric_lock", enable).apply()
        item.isChecked = enable
        // Enabling clears the flag so the prompt shown below has to succeed; disabling marks the
        // session as unlocked.
        authenticated = !enable
        val message = if (enable) {
          R.string.biometric_enabled
        } else {
          R.string.biometric_disabled
        }
        Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT)
          .show()
        if (enable) showBiometricPrompt(isResuming = false)
      }
      true
    }

    R.id.action_lock_now -> {
      if (preferences.getBoolean("biometric_lock", false)) {
        // Clearing the flag first keeps the app locked if the prompt is dismissed.
        authenticated = false
        showBiometricPrompt(isResuming = true)
      } else {
        Snackbar.make(binding.root, R.string.biometric_lock_requires_toggle, Snackbar.LENGTH_SHORT)
          .show()
      }
      true
    }

    else -> super.onOptionsItemSelected(item)
  }

  override fun onPause() {
    super.onPause()
    handler.removeCallbacks(pendingTask)
    // Read by onResume to measure how long the app stayed in the background.
    lastPauseTimestamp = System.currentTimeMillis()
    binding.webView.onPause()
  }

  override fun onResume() {
    super.onResume()
    binding.webView.onResume()
    // Removing before posting keeps at most one copy of the task in the queue.
    handler.removeCallbacks(pendingTask)
    handler.post(pendingTask)
    // Paused at 10:00:00 and resumed at 10:00:45 gives 45000 ms, which is over 30000, so the
    // prompt is shown again even if the session was unlocked.
    val shouldAskForFaceId = System.currentTimeMillis() - lastPauseTimestamp >
        30000L
    if (preferences
        .getBoolean("biometric_lock", false) &&
      (!authenticated || shouldAskForFaceId)
    ) {
      showBiometricPrompt(isResuming = true)
    }
  }


  override fun onSaveInstanceState(outState: Bundle) {
    // May store null when nothing has loaded, in which case onCreate falls back to the home page.
    outState.putString("current_url", binding.webView.url)
    super.onSaveInstanceState(outState)
  }

  /** Returns whether the device currently has a validated internet connection. */
  fun isNetworkAvailable(): Boolean {
    val connectivityManager =
      getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork ?: return false
    val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
    // Both capabilities are needed: a network that has not been validated, such as one behind a
    // sign-in portal, counts as unavailable.
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
  }

  fun openExternalUrl(url: String) {
    try {
      // An intent: URL is parsed into an Intent, not viewed as a URI.
      if (url.startsWith("intent:", ignoreCase = true)) {
        val launchIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        // Adding BROWSABLE and clearing the component and selector makes the intent resolve
        // through its action, data and categories, not a class named in the link.
        launchIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        launchIntent.component = null
        launchIntent.selector = null
        startActivity(launchIntent)
      } else {
        startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
      }
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(this, R.string.external_app_unavailable, Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
      Toast.makeText(this, R.string.unable_to_open_link, Toast.LENGTH_SHORT).show()
    }
  }

  fun showBiometricPrompt(isResuming: Boolean) {
    val executor = ContextCompat.getMainExecutor(this)
    // The callback gets isResuming so it can handle success and failure for the caller's case.
    val callback = BiometricAuthCallback(this, isResuming)

    val promptInfo = BiometricPrompt.PromptInfo.Builder()
      .setTitle(getString(R.string.biometric_prompt_title))
      .setSubtitle(getString(R.string.biometric_prompt_subtitle))
      .setAllowedAuthenticators(
        BIOMETRIC_STRONG or
          DEVICE_CREDENTIAL
      )
      .build()

    val biometricPrompt = BiometricPrompt(this, executor, callback)

    // The prompt accepts either a strong biometric or the device PIN, pattern or password.
    biometricPrompt.authenticate(promptInfo)
  }

  fun showOfflineState(offline: Boolean, message: String? = null) {
    // The offline panel and the WebView are always shown one at a time.
    binding.offlineState.isVisible = offline
    binding.webView.isVisible = !offline
    if (offline) {
      binding.offlineMessage.text =
        message ?: if (isNetworkAvailable()) {
          getString(R.string.offline_message)
        } else {
          getString(R.string.no_connection_message)
        }
    }
  }
}
