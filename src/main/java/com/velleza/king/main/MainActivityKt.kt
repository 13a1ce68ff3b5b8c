package com.velleza.king.main

import android.app.Activity
import com.velleza.king.KingJoker

fun Activity.kingJoker(): KingJoker = application as KingJoker
