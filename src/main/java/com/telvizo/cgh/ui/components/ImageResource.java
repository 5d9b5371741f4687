package com.telvizo.cgh.ui.components;

/**
 * The images of the program lie beside this class: ImageResource.class.getResource(path).
 */
public class ImageResource {

	private ImageResource() {
	}
}
