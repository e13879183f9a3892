/*
 * Metadata for one uploaded image. Only id and size are typed, as int and defaulting to 0. Every
 * other field is a bare Object, so its runtime type depends on how the object was filled, and
 * readers must check it before casting.
 */
package app.model.covid_vaccination;

public class Image{
	private Object contentype;
	private int id;
	private Object name;
	private Object originalName;
	private int size;
	private Object uploadedDate;
	private Object url;
	private Object userDTO;

	public Object getContentype(){
		return contentype;
	}

	public Object getOriginalName(){
		return originalName;
	}

	public int getSize(){
		return size;
	}

	public Object getName(){
		return name;
	}

	public int getId(){
		return id;
	}

	public Object getUploadedDate(){
		return uploadedDate;
	}

	public Object getUserDTO(){
		return userDTO;
	}

	public Object getUrl(){
		return url;
	}
}
