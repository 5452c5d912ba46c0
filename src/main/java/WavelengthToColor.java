/*
 * Converts an integer wavelength to a display colour. Piecewise-linear ramps set the base red,
 * green and blue levels, and a factor dims the 380–419 and 701–780 ends. adjust then combines each
 * level with that factor under a gamma exponent, and inputs outside 380–780 give black.
 */
import java.awt.Color;

public class WavelengthToColor
{
  /**
   * An exponent under 1 lifts mid levels: 0.5 becomes round(255 × 0.5^0.8) = 146, not 128.
   */
  static final double GAMMA = 0.80;
  
  public static Color convert( int wavelength )
  {
    double R, G, B; // base RGB intensities before correction
    double d, factor;
    int red, green, blue; // corrected
    
    // Bands stop at values such as 439 and resume at 440; the gap is harmless because the input is
    // an int.
    d = wavelength;
    
    // base intensities of RGB
    if( d >= 380.0 && d <= 439.0 )
    {
      // Red falls from 1 at 380 toward 0, so 410 gives 30/60 = 0.5.
      R = -(d - 440.0) / (440.0 - 380.0);
      G = 0.0;
      B = 1.0;
    }
    else if( d >= 440.0 && d <= 489.0 )
    {
      R = 0.0;
      G = (d - 440.0) / (490.0 - 440.0);
      B = 1.0;
    }
    else if( d >= 490.0 && d <= 509.0 )
    {
      R = 0.0;
      G = 1.0;
      B = -(d - 510.0) / (510.0 - 490.0);
    }
    else if( d >= 510.0 && d <= 579.0 )
    {
      R = (d - 510.0) / (580.0 - 510.0);
      G = 1.0;
      B = 0.0;
    }
    else if( d >= 580.0 && d <= 644.0 )
    {
      R = 1.0;
      G = -(d - 645.0) / (645.0 - 580.0);
      B = 0.0;
    }
    else if( d >= 645.0 && d <= 780.0 )
    {
      R = 1.0;
      G = 0.0;
      B = 0.0;
    }
    else
    {
      R = 0.0;
      G = 0.0;
      B = 0.0;
    }
    
    // lower intensity near invisible spectrum limits
    if( d >= 380.0 && d <= 419.0 )
    {
      factor = 0.3 + 0.7 * (d - 380.0) / (420.0 - 380.0);
    }
    else if( d >= 420.0 && d <= 700.0 )
    {
      factor = 1.0;
    }
    else if( d >= 701.0 && d <= 780.0 )
    {
      // For example, 740 gives 0.3 + 0.7 × 40/80 = 0.65.
      factor = 0.3 + 0.7 * (780.0 - d) / (780.0 - 700.0);
    }
    else
    {
      factor = 0.0;
    }
    
    // account for gamma intensity since 255 values are not linear
    red = adjust( R, factor );
    green = adjust( G, factor );
    blue = adjust( B, factor );
    
    return new Color( red, green, blue );
  }

  private static int adjust( double color, double factor )
  {
    if( color == 0.0 )
    {
      return 0;
    }
    else
    {
      // Levels and factor stay within 0–1, so results stay within 0–255; red 1 at factor 0.65
      // gives 181.
      return (int)Math.round( 255 * Math.pow( (color * factor), GAMMA ) );
    }
  }

  public static void main( String[] args )
  {
    int wavelength;
    
    for( wavelength = 380; wavelength <= 780; wavelength++ )
    {
      System.out.println( "Wavelength " + wavelength + " = RGB " + convert( wavelength ) );
    }
  }

}
