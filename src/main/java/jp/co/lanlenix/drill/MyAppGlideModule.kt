package jp.co.lanlenix.drill

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide のライブラリファイルを自動生成するクラス
 */
@GlideModule
class MyAppGlideModule: AppGlideModule() {
}
