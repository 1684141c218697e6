package jp.co.lanlenix.drill.lib

class ObservableList<T>(initialList: List<T>) {
  var list: List<T> = initialList
    set(next) {
      field = next
      // A null index tells observers the whole list was replaced.
      dispatch(null)
    }

  private val observers = mutableListOf<(List<T>, Int?) -> Unit>()

  fun get(index: Int): T {
    return list[index]
  }

  fun set(index: Int, value: T) {
    (list as MutableList)[index] = value
    // Observers get the index of the single changed element.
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
    observe { l, _ -> newList.list = transform(l) }
    return newList
  }

  fun mapOne(condition: (T) -> Boolean): Observable<T>? {
    // Returns null when nothing matches at creation time.
    val firstItem = list.firstOrNull { condition(it) } ?: return null
    val observable = Observable(firstItem)
    observe { l, i ->
      val index = l.indexOfFirst(condition)
      if (index != -1) {
        // Updates only on whole-list changes or a change at the matched index; with no match, the
        // last value is kept.
        if (i == null || i == index) {
          observable.value = l[index]
        }
      }
    }
    return observable
  }
}
