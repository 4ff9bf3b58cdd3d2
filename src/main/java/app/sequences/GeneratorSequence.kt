/*
 * A sequence whose first value comes from getInitialValue and each later one from getNextValue
 * applied to the value before it; the first null ends it. GeneratorIterator walks it.
 * kotlin.sequences keeps its own generator sequence private, so this package holds one.
 */
package app.sequences

internal class GeneratorSequence(
	val getInitialValue: () -> Any?,
	val getNextValue: (Any) -> Any?
) : Sequence<Any>
{
	override fun iterator(): Iterator<Any> = GeneratorIterator(this)
}
