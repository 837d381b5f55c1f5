package danger.text.span;

/**
 * Marks text that is handled as one piece: the cursor never stops inside
 * it and a line is not broken inside it.
 */
public interface AtomicSpan {
}
