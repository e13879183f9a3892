/*
 * Read-only image metadata. Size and id are ints, and name, content type, original name, upload
 * date, owner and url are untyped Objects that callers must cast. Nothing in the class assigns any
 * field.
 */
package app.model.instant_booking;

public class Image {
	private Object contentype;

	private Object originalName;

	private int size;

	private Object name;

	private int id;

	private Object uploadedDate;

	private Object userDTO;

	private Object url;

	public Object getContentype() {
		return contentype;
	}

	public Object getOriginalName() {
		return originalName;
	}

	public int getSize() {
		return size;
	}

	public Object getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public Object getUploadedDate() {
		return uploadedDate;
	}

	public Object getUserDTO() {
		return userDTO;
	}

	public Object getUrl() {
		return url;
	}
}
