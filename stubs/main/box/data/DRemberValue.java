package main.box.data;

/** Stand-in for the host app's remembered values: the device size and the flowers given so far. */
public class DRemberValue {
	public static class Device {
		public int width;
		public int height;
	}

	public static Device device = new Device();
	public static int Folwers;
}
