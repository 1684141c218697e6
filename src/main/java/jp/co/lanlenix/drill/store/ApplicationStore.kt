/*
 * Bundles the six stores into one object, so callers reach all app state through a single
 * reference.
 */
package jp.co.lanlenix.drill.store

class ApplicationStore(
    val drill: DrillStore,
    val store: StoreStore,
    val memo: MemoStore,
    val user: UserStore,
    val setting: SettingStore,
    val system: SystemStore
) {
    companion object {
        /**
         * Shared instance that wires up each Default implementation.
         */
        val default = ApplicationStore(
            DefaultDrillStore(),
            DefaultStoreStore(),
            DefaultMemoStore(),
            DefaultUserStore(),
            DefaultSettingStore(),
            DefaultSystemStore()
        )
    }
}
