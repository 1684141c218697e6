/*
 * Holds a list and notifies callbacks with the list and the changed index, or with null when the
 * whole list was replaced.
 */
package jp.co.lanlenix.drill.lib

class ObservableList<T>(initialList: List<T>) {
  /**
   * Changes made through list.add and similar calls do not notify observers; only assignment and
   * set do.
   */
  var list: MutableList<T> = initialList.toMutableList()
    set(next) {
      field = next
      dispatch(null)
    }

  private val observers = mutableListOf<(List<T>, Int?) -> Unit>()

  // Named apart from the property's own JVM setter; the list is copied so it can change.
  @JvmName("assignList")
  fun setList(next: List<T>) {
    list = next.toMutableList()
  }

  operator fun get(index: Int): T {
    return list[index]
  }

  operator fun set(index: Int, value: T) {
    list[index] = value
    dispatch(index)
  }

  fun observe(observer: (List<T>, Int?) -> Unit) {
    observers.add(observer)
    observer(list, null)
  }

  fun dispatch(index: Int?) {
    for (observer in observers) {
      observer(list, index)
    }
  }

  fun <U> map(transform: (List<T>) -> List<U>): ObservableList<U> {
    val newList = ObservableList(transform(list))
    observe { l, _ -> newList.list = transform(l).toMutableList() }
    return newList
  }

  /**
   * Returns null if nothing matches now. Later it updates only on a full replacement or on a
   * change at the first match's index: with the match at 2, set(5, x) is ignored but set(2, y) is
   * taken.
   */
  fun mapOne(condition: (T) -> Boolean): Observable<T>? {
    val firstItem = list.firstOrNull { condition(it) } ?: return null
    val observable = Observable<T>(firstItem)
    observe { l, i ->
      val index = l.indexOfFirst(condition)
      if (index != -1) {
        if (i == null || i == index) {
          observable.value = l[index]
        }
      }
    }
    return observable
  }
}
