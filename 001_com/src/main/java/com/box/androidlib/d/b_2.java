package com.box.androidlib.d;

/**
 * This enum is used to keep track of whether the parser is processing a folder
 * or file.
 * 
 * @see a_2
 */
enum b_2 {
	/**
	 * FILE when a file element opened last, FOLDER when a folder did.
	 */
	FILE, FOLDER,
}
