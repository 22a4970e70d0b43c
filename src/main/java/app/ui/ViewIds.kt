package app.ui

import com.raldano.tmmmtchef.R

typealias ViewIds = R.id
