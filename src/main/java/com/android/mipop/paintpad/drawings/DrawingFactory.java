/*
 * Maps a tool index to a new shape: 0 free path, 1 line, 2 rectangle, 3 oval, 4 circle, 5 points,
 * 6 eraser; any other index falls back to a free path.
 */
package com.android.mipop.paintpad.drawings;

/**
 * 创建不同的画图实例
 * 
 */
public class DrawingFactory {

	private static Drawing drawing;

	public static Drawing createDrawing(int id) {
		switch (id) {
		case 0:
			drawing = new PathLine();
			break;
		case 1:
			drawing = new Line();
			break;
		case 2:
			drawing = new Rect();
			break;
		case 3:
			drawing = new Oval();
			break;
		case 4:
			drawing = new Circle();
			break;
		case 5:
			drawing = new Points();
			break;
		case 6:
			drawing = new Eraser();
			break;
		default:
			drawing = new PathLine();
		}
		return drawing;
	}
}
