package sf.jzgraph.dot.impl;

/**
 * Cubic, quadratic and linear root solver (after Graphics Gems).
 * <p>
 * The cubic equation
 * <pre>
 *       a * x^3 + b * x^2 + c * x + d = 0
 * </pre>
 * is solved by reduction to the depressed cubic
 * <pre>
 *       t^3 + p * t + q = 0
 * </pre>
 */
public class CubicSolver
{   
    /**
     * Main function: Solves cubic equation  
     * <p>
     *   coeff[3] x^3 + coeff[2] x^2 + coeff[1] x + coeff[0] = 0
     * <p>
     *  Returns number of roots stored in root, or 4 if every x is
     *  a solution.
     */
    public static int  solve3(double[] coeff, double[] root )
    {
        // coeff needs 4 entries, lowest power first, and root needs room for 3. Example: x^3 -
        // 6x^2 + 11x - 6 is {-6, 11, -6, 1}; it returns 3, with roots 3, 1 and 2.
        double  c0, c1, c2, p, q, p3, r, shift;
        double  dum0, imag;
        int     nRoot;

        /* If a3 == 0, then fall back on quadratics     */
        if (almost0 (coeff[3]))
            return solve2(coeff, root);

        /*---------------------------------------------------------------
        *      Solve cubic equation by reduction to depressed cubic   
        *             t^3 + p * t + q = 0
        *---------------------------------------------------------------*/
        c0 = coeff[3];
        c1 = coeff[2];
        c2 = coeff[1];
        p3 = coeff[0];

        /* x = t - shift                                */
        shift = c1 / (3. * c0);
        q = c2 / c0;
        r = p3 / c0;
        dum0 = shift * shift;
        // q is the constant of the depressed cubic, and p is a third of its linear coefficient,
        // giving t^3 + 3p*t + q. For the example, shift = -2, q = 0 and p = -1/3.
        q    = 2. * shift * dum0 - shift * q + r;
        p    = c2 / c0 / 3. - dum0;

        /*---------------------------------------------------------------*/
        c0   = q * q + 4. * p*p*p;
        // c0 = q^2 + 4p^3 carries the sign of the discriminant; negative means three distinct real
        // roots. The example gives -4/27.
        if (c0 < 0)
        {
            /*******                                              *******/
            /*******     Use trigonometric formulas               *******/
            /*******     Three unequal real roots                 *******/
            /*******                                              *******/

            c1   = 0.5 * Math.sqrt (-c0 + q * q);
            // With p < 0, c1 = sqrt(-p^3), so imag = 2*sqrt(-p). The three roots are spaced 2*pi/3
            // apart in angle.
            c2   = Math.atan2 (Math.sqrt(-c0), -q);
            imag = 2.0 * cubicRoot (c1);
            root[0] = imag * Math.cos (c2 / 3.0);
            root[1] = imag * Math.cos ((c2 + 2.0 * Math.PI)/3.0);
            root[2] = imag * Math.cos ((c2 - 2.0 * Math.PI)/3.0);
            nRoot = 3;
        }
        else
        {
            /*******                                              *******/
            /*******     One real root and two complex roots      *******/
            /*******                                              *******/

            /* -- get real cuberoot                         --*/
            c1    = 0.5 * (Math.sqrt(c0) - q);
            // c1 and c2 are the two cubes whose cube roots sum to the real root t.
            c2    = -q - c1;
            root[0] = cubicRoot(c1) + cubicRoot(c2);
            if (c0 > 0)
            {
                nRoot = 1;
            } else
            {
                /* --  double roots                              --*/
                root[1] = root[2] = -0.5 * root[0];
                // When c0 is exactly 0, the other two roots coincide, so 3 is returned with
                // root[1] equal to root[2].
                nRoot = 3;
            }
        }
        
        /* Now get final roots by undoing the shift.      */
        for (int i=0; i<nRoot; i++) 
            root[ i ] -= shift;
        return nRoot;
    }

    /**
     *  QUADRATIC SOLVER ROUTINE :   
     *       c[2] * x^2 + c[1] * x +c[0] = 0
     * <p>
     * Returns number of real roots and stores real roots in root[0] and/or root[1].
     *  If there are no real solutions then 0 is returned and root[0] and root[1]
     * not altered.
     */
    private static int solve2 (double []coeff, double []root)
    {
        double c2, c1, c0;
        double r, disc;

        // almost0 uses an absolute 1e-7 threshold, so a tiny but nonzero leading coefficient is
        // treated as zero and the degree drops.
        if (almost0 (coeff[2]))    return solve1 (coeff, root);

        c2 = coeff[2];
        c1 = coeff[1];
        c0 = coeff[0];
        
        r    = c1 / (2.*c2);
        disc = r * r - c0 / c2;

        if (disc < 0)      // complex roots
            return 0;
        else if (disc == 0)
        {
            /*******   one double root   *******/
            root[0] = -r;
            return 1;
        }
        else
        {
            /* -- Real roots                  -- */
            root[0] = -r + Math.sqrt (disc);
            // The second root comes from the sum of the roots, -2r, which equals -r - sqrt(disc).
            root[1] = -2. * r - root[0];
            return 2;
        }
    }

    /**
     *  LINEAR SOLVER ROUTINE :   c[1] * x +c[0] = 0
     * <p>
     *  Input:
     * <pre>
     *     c[1] : coefficient of x term
     *     c[0] : constant term
     *  Return:
     *     1 : if there is a single, real x root
     *     4 : if all coefficients are 0  (any value of x satisfies solution)
     *     0 : if no root exists
     * </pre>
     */
    private static int  solve1(double []coeff, double root[])
    {
        double a = coeff[1];
        double b = coeff[0];

        if (almost0(a))     // no x term
        {
            /*----------------------------------------------*/
            /* Redundant solution:    all x are solutions   */
            /*----------------------------------------------*/
            if (almost0(b))       return 4;

            return 0;
        }

        root[0] = - b / a;
        return   1;
    }
    
    /*---------------------------------------------------------------
    *    Returns cube root of double       (Graphics Gems)
    *---------------------------------------------------------------*/
    private static double cubicRoot (double x)
    {
        if (x < 0.0)
        {
            // Math.pow gives NaN for a negative base with a fractional exponent, so the sign is
            // handled separately.
            return -1.0 * Math.pow ((-x), (1./3.));
        } 
        else
            return Math.pow (x, (1./3.));
    }

    private static boolean almost0 (double x)
    {
        if (x< 1.0e-7 && x> -1.0e-7)
            return true;
        return false;
    }
}
