/*
 * The index ranges of input between the delimiter matches that getNextMatch finds, from startIndex
 * on, at most limit ranges when limit is positive; DelimitedRangeIterator walks it. kotlin.text
 * keeps its own delimited-ranges sequence private, so this package holds one.
 */
package app.text

internal class DelimitedRangeSequence(
	val input: CharSequence,
	val startIndex: Int,
	val limit: Int,
	val getNextMatch: CharSequence.(currentIndex: Int) -> Pair<Int, Int>?
) : Sequence<IntRange>
{
	override fun iterator(): Iterator<IntRange> = DelimitedRangeIterator(this)
}
