package com.velleza.king

import android.app.Application

class KingJoker : Application()
