/*
 * Holds a mutable column and row. The game makes one for each new tile and for each tile a move
 * places.
 */
package com.zendetor.kuku2048;

/**
 * A cell position on the board: x is the column and y the row.
 */
public class Point {

  private int x;
  private int y;

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  public int getY() {
    return y;
  }

  public void setY(int y) {
    this.y = y;
  }
}
