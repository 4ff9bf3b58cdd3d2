/*
 * Splits the input into index ranges between delimiter matches found by the owning sequence. One
 * range is computed ahead and cached, so hasNext and next agree.
 */
package app.text

internal class DelimitedRangeIterator(private val sequence: DelimitedRangeSequence) :
    Iterator<IntRange>
{
	private var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
	private var nextItem: IntRange? =
		null
	private var currentStartIndex: Int =
		sequence.startIndex.coerceIn(0, sequence.input.length)
	private var nextSearchIndex: Int = currentStartIndex // -1 when terminated
	private var counter: Int = 0

	private fun calculateNext()
	{
		if (nextSearchIndex < 0)
		{
			nextState = 0
			nextItem = null
		}
		else
		{
			val limit: Int = sequence.limit
			// With limit 2, the second computation sees counter 2 and returns the whole remainder,
			// so at most limit ranges appear; a search index past the end, left by an empty match
			// at the last position, also ends with the remainder.
			if (limit > 0 && ++counter >= limit || nextSearchIndex > sequence.input.length)
			{
				nextItem = currentStartIndex..sequence.input.lastIndex
				nextSearchIndex = -1
			}
			else
			{
				val match: Pair<Int, Int>? = sequence.getNextMatch(
					sequence.input, nextSearchIndex
				)
				if (match == null)
				{
					nextItem = currentStartIndex..sequence.input.lastIndex
					nextSearchIndex = -1
				}
				else
				{
					val (index, length) = match
					// For a,b with a one-character match at 1, this yields 0..0 and sets the start
					// to 2; the next call finds no match and yields 2..2.
					nextItem = currentStartIndex until index
					currentStartIndex = index + length
					// an empty match moves the search on by one so the iteration ends
					nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
				}
			}
			nextState = 1
		}
	}

	override fun next(): IntRange
	{
		if (nextState == -1) calculateNext()
		if (nextState == 0) throw NoSuchElementException()
		val value = nextItem!!
		// Resetting the state forces the following call to compute a fresh range.
		nextItem = null
		nextState = -1
		return value
	}

	override fun hasNext(): Boolean
	{
		if (nextState == -1) calculateNext()
		return nextState == 1
	}

}
