/*
 * Draws a triangle whose Geometry position and size are the vertices' bounding box, with the
 * vertices stored relative to that box's top-left corner.
 */
package danger.ui.geometry;

import danger.ui.Geometry;
import danger.ui.Pen;
import danger.ui.Point;

public class Triangle extends Geometry {

  /**
   * Fills in the background colour first, then frames, so the outline sits on top of the fill.
   */
  public
  void paint( Pen inPen ) {
    if ( isFilled() ) {
      inPen.setColor( getBackgroundColor() );
      inPen.fillTriangle( x1, y1, x2, y2, x3, y3 );
    }

    if ( isFramed() ) {
      inPen.setColor( getFrameColor() );
      inPen.drawTriangle( x1, y1, x2, y2, x3, y3 );
    }
  }

  private int x1;
  private int y1;

  private int x2;
  private int y2;

  private int x3;
  private int y3;

  private Triangle() {}

  public Triangle( Point inP1, Point inP2, Point inP3 ) {
    this( inP1.h, inP1.v, inP2.h, inP2.v, inP3.h, inP3.v );
  }

  /**
   * Example: (10,5),(30,25),(20,40) give position 10,5, size 20x35 and stored vertices
   * (0,0),(20,20),(10,35).
   */
  public Triangle( int inX1, int inY1,
             int inX2, int inY2,
             int inX3, int inY3 ) {

    int minX = Math.min( inX1, Math.min( inX2, inX3 ) );
    int maxX = Math.max( inX1, Math.max( inX2, inX3 ) );
    int minY = Math.min( inY1, Math.min( inY2, inY3 ) );
    int maxY = Math.max( inY1, Math.max( inY2, inY3 ) );

    setPosition( minX, minY );
    setSize( maxX - minX, maxY - minY );

    x1 = inX1 - minX;
    y1 = inY1 - minY;

    x2 = inX2 - minX;
    y2 = inY2 - minY;

    x3 = inX3 - minX;
    y3 = inY3 - minY;

  }
}
