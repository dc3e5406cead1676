package org.op.tools.threading.pipeline;

/**
 * An element of an {@link OrderedQueue}: a payload with its position in the stream.
 */
public class QueueElement {

	/**
	 * Marks the end of a queue; a {@link QueueProcessor} stops reading when it takes it.
	 */
	public static final QueueElement DUMMY_LAST_ELEMENT = new QueueElement(-1, null);

	/**
	 * The position; an ordered queue accepts index n only after n - 1.
	 */
	public volatile int index;

	/**
	 * Null in the end marker, which readers recognise by identity, so another element holding -1
	 * and null is no end marker.
	 */
	protected Object element;

	public QueueElement(int index, Object element) {
		this.index = index;
		this.element = element;
	}

	public Object getElement() {
		return element;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
