/*
 * Supplies Glide's application-level module with every default setting left unchanged.
 */
package tech.syledex.etravel.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class EAppGlideModule : AppGlideModule() {}
