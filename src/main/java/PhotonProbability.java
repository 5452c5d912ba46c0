// PhotonProbability takes a wavelength and builds tables for one and two slit
// photon displacement from the center of the screen.
public class PhotonProbability
{
    /**
     * Cumulative distributions over displacements 0 to length-1. After normalizing, each table
     * ends at exactly 1.0.
     */
    private double[] oneSlit;
    private double[] twoSlit;
    private int length; // size of each table
    
    public PhotonProbability( int length, int wavelength )
    {
        this.length = length;
    
        fillOneSlit( wavelength );
        fillTwoSlit( wavelength );
    }

    /**
     * Refills the tables in place. The lock makes samples wait until both tables are complete.
     */
    public synchronized void setWavelength( int wavelength )
    {
        this.fillOneSlit( wavelength );
        this.fillTwoSlit( wavelength );
    }
    // Fill the two slit table to determine photon displacement under
    // two slit conditions.
    private void fillTwoSlit( int wavelength )
    {
        double h; // argument of the pattern at the current position
    
        // allocate the table on first use
        if( this.twoSlit == null )
        {
            this.twoSlit = new double[this.length];
        }

        // Accumulate a running sum of the intensity pattern so the table
        // holds a cumulative distribution.
        this.twoSlit[0] = 0.00015059821168654416;

        for( int i = 1; i < length; i++ )
        {
            // the divisor is computed with integer arithmetic
            h = i * Math.PI / ( this.length * wavelength / 580 );
            // sin² sets the envelope, cos²(4h) cuts fringes into it, and dividing by i² makes
            // intensity fall off away from the center.
            this.twoSlit[i] = this.twoSlit[i - 1] + Math.pow( Math.sin( h ), 2.0 )
                              * Math.pow( Math.cos( h * 4.0 ), 2.0 ) / Math.pow( i, 2.0 );
        }
    
        // normalize
        for( int i = 0; i < length; i++ )
        {
            // The ascending order matters. The divisor entry is overwritten only on the final
            // pass.
            this.twoSlit[i] = this.twoSlit[i] / this.twoSlit[length - 1];
        }
    }
    // Fill the one slit table to determine photon displacement under one
    // slit conditions.
    private void fillOneSlit( int wavelength )
    {
        if( this.oneSlit == null )
        {
            this.oneSlit = new double[length];
        }

        // Accumulate a running sum of the intensity pattern so the table
        // holds a cumulative distribution.
        this.oneSlit[0] = 0.00015059821168654416;

        for( int i = 1; i < length; i++ )
        {
            this.oneSlit[i] = this.oneSlit[i - 1] + Math.pow( Math.sin( i * Math.PI / ( length * wavelength / 580 ) ), 2.0 ) / Math.pow( i, 2.0 );
        }

        // normalize
        for( int i = 0; i < length; i++ )
        {
            this.oneSlit[i] = this.oneSlit[i] / this.oneSlit[length - 1];
        }
    }
    
    // Picks a random displacement following the two slit distribution.
    public synchronized int twoSlitDisplacement()
    {
      return this.searchArray( this.twoSlit, Math.random() );
    }
    
    // Picks a random displacement following the one slit distribution.
    public synchronized int oneSlitDisplacement()
    {
      return this.searchArray( this.oneSlit, Math.random() );
    }
    
    // Returns the first index whose cumulative value is at least target.
    private int searchArray( double[] array, double target )
    {
      int i;
      for( i = 0; i < array.length; ++i )
      {
        // Math.random is below 1.0 and the last entry is 1.0, so these tables return an index
        // inside the array.
        if( target <= array[i] ) return i;
      }
      // Returns array.length if no entry was large enough.
      return i;
    }

    /**
     * Prints both tables for the display's defaults: 350 entries at 380 nm.
     */
    public static void main( String[] args )
    {
        int wavelength = 380;
        int length = 350;
        PhotonProbability probabilityTable = new PhotonProbability( length, wavelength );

        
        for(int i = 0; i < probabilityTable.oneSlit.length; ++i )
        {
          System.out.println( "oneSlit[" + i + "] = " + probabilityTable.oneSlit[i] );
        }
        System.out.println();
        for(int i = 0; i < probabilityTable.twoSlit.length; ++i )
        {
          System.out.println( "twoSlit[" + i + "] = " + probabilityTable.twoSlit[i] );
        }
    }
}
