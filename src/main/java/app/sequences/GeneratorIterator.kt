/*
 * Lazily yields non-null values: the first comes from an initial producer, each later one from the
 * previous value, and a null result ends iteration. hasNext and next share one cached value and
 * state, so either may be called first.
 */
package app.sequences

internal class GeneratorIterator<T : Any>(private val sequence: GeneratorSequence) : Iterator<T>
{
	private var nextValue: T? = null
	private var state = -2 // -2 for not computed, -1 for unknown, 0 for done, 1 for continue

	@Suppress("UNCHECKED_CAST")
	private fun computeNext()
	{
		// State is -2 only before the first computation, so the initial producer runs once.
		val computed = if (state == -2) sequence.getInitialValue() else sequence.getNextValue(
			nextValue!!
		)
		nextValue = computed as T?
		state = if (nextValue == null) 0 else 1
	}

	override fun next(): T
	{
		if (state < 0)
		{
			computeNext()
		}
		if (state == 0)
		{
			throw NoSuchElementException()
		}
		val result = nextValue!!
		// nextValue is kept: the following value is computed from it
		state = -1
		return result
	}

	override fun hasNext(): Boolean
	{
		if (state < 0)
		{
			computeNext()
		}
		return state == 1
	}

}
