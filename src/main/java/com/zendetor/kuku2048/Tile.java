package com.zendetor.kuku2048;

/**
 * A Tile holds a value and a position in a particular row and column.
 */
public class Tile extends Point {

  

  /**
   * Stays null unless setChildren is called.
   */
  private Tile[] children = null;
  /**
   * The value is final, so a merge has to build a new Tile. Only the position can change.
   */
  private final int value; // number of tile displayed on screen



  public Tile(int column, int row, int value) {
    super(column, row);
    this.value = value;

  }



  public Tile(Point position, int value) {
    super(position.getX(), position.getY());
    this.value = value;
  }



    /**
     * Set the tile to a new position.
     */
  public void setPosition(Point position) {
    setX(position.getX());
    setY(position.getY());
  }



  /**
   * @return the value of the tile.
   */
  public int getValue() {
    return value;
  }



  /**
   * @return An array of all the tiles that were merged to form this tile.
   */
  public Tile[] getChildren() {
    return children;
  }



  /**
   * Sets a list of all the tiles that were merged to form this tile.
   */
  public void setChildren(Tile[] children) {
    this.children = children;
  }

}
