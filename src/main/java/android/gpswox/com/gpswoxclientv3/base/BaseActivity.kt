/*
 * An empty AppCompatActivity base that adds no behaviour of its own.
 */
package android.gpswox.com.gpswoxclientv3.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
