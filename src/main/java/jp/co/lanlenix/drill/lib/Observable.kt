/*
 * Holds one value and calls every registered callback whenever it is assigned, even when the new
 * value is equal to the old one.
 */
package jp.co.lanlenix.drill.lib

class Observable<T>(initialValue: T) {
  var value: T = initialValue
    set(next) {
      field = next
      dispatch()
    }

  private val observers = mutableListOf<(T) -> Unit>()

  // Named apart from the property's own JVM setter.
  @JvmName("assignValue")
  fun setValue(next: T) {
    value = next
  }

  /**
   * A new observer runs at once with the current value, so it starts in sync.
   */
  infix fun observe(observer: (T) -> Unit) {
    observers.add(observer)
    observer(value)
  }

  fun dispatch() {
    for (observer in observers) {
      observer(value)
    }
  }

  /**
   * The derived observable follows the source by re-applying transform on each dispatch.
   */
  fun <U> map(transform: (T) -> U): Observable<U> {
    val observable = Observable(transform(value))
    observe { observable.value = transform(it) }
    return observable
  }

  fun <U> mapList(transform: (T) -> List<U>): ObservableList<U> {
    val list = ObservableList(transform(value))
    observe { list.list = transform(it).toMutableList() }
    return list
  }
}
