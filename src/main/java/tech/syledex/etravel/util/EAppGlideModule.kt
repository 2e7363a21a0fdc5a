package tech.syledex.etravel.util

import com.bumptech.glide.module.AppGlideModule

/**
 * Empty module whose presence lets Glide generate its application-level API.
 */
class EAppGlideModule : AppGlideModule() {}
