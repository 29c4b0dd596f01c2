/*
 * Single activity showing the main layout, with Hilt injection enabled.
 */
package com.zenvavio.hijri

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(R.layout.main)
