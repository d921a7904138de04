package unnamed;

/*
 * Holds a byte array together with a size value.
 */
class ByteBuffer {

	byte[] bytes;
	/**
	 * This is kept apart from the array, so it need not equal bytes.length.
	 */
	int size;

}
