/*
 * Interpolates equally spaced values with a cubic spline of unit spacing. The constructors solve
 * for the second derivatives y2 with a tridiagonal sweep. getCurrentPoint maps p in [0,1] onto the
 * segments from index 2 to length-2 and evaluates fn there. Preparation overwrites the caller's
 * outer two entries at each end, which closes the curve into a loop.
 */
package org.nortavo.livewallpapertulips.common;

public class Spline
{
    public Spline(double[] yCoord) {
        y= prepareSplineCoords(yCoord);

        int n = yCoord.length;

        y2 = new double[n];
        double u[] = new double[n];

        for (int i = 1; i < n - 1; i++) {
            y2[i] =  - 1.0 / (y2[i - 1] + 4.0);
            u[i] = (6.0 * (y[i + 1] - 2.0 * y[i] + y[i - 1]) - u[i - 1]) / (y2[i - 1] + 4.0);
        }

        // Back substitution. y2[n-1] is never assigned and y2[0] ends as 0*y2[1]+u[0]=0, so both
        // ends have zero second derivative.
        for (int i = n - 2; i >= 0; i--)
            y2[i] = y2[i] * y2[i + 1] + u[i];
    }
    public Spline(double[] yCoord, boolean prepareCoords) {
        if (prepareCoords)
            y= prepareSplineCoords(yCoord);
        else
            y=yCoord;

        int n = yCoord.length;

        y2 = new double[n];
        double u[] = new double[n];

        for (int i = 1; i < n - 1; i++) {
            y2[i] =  - 1.0 / (y2[i - 1] + 4.0);
            u[i] = (6.0 * (y[i + 1] - 2.0 * y[i] + y[i - 1]) - u[i - 1]) / (y2[i - 1] + 4.0);
        }

        for (int i = n - 2; i >= 0; i--)
            y2[i] = y2[i] * y2[i + 1] + u[i];
    }

    protected double clamp(double x, double a, double b)
    {
        return Math.max(Math.min(x, b), a);
    }


    public double getCurrentPoint(double p)
    {
        p = clamp(p, 0,1);

        if (p == 0)
            return y[2];

        if (p == 1)
            return y[y.length-2];

        // Example with 8 values: n=4 and p=0.3 give 3.2, so k=3 and ip=0.2, which interpolates
        // between y[3] and y[4].
        int n = y.length-4;
        int k = (int)Math.floor(n * p + 2);
        double ip = p * n + 2 - k;

        return fn(k,ip);
    }

    public double fn(int i, double t)
    {
        // Gives y[i] at t=0 and y[i+1] at t=1, bent by the second derivatives at both ends.
        return t * y[i + 1] - ((t - 1) * t * ((t - 2) * y2[i] - (t + 1) * y2[i+1])) / 6 + (1 - t) * y[i];
    }

    public double xySplineFn(double[] fx, double t)
    {
        final double eps=0.0001;
        // Each pass moves tc halfway toward the cubic Bernstein value of fx. The loop stops once
        // 3(tc-1/3) is within 0.01 of t, and the result is the cubic Bezier of y[0..3] at tc.
        double tc=t/3+0.3333333333;
        // iterate until the parameter maps back onto t
        do
        {
            double tcInv=1-tc;
            tc+=(fx[0]*1*Math.pow(tc,3)+fx[1]*3*Math.pow(tc,2)*Math.pow(tcInv,1)
                    +fx[2]*3*Math.pow(tc,1)*Math.pow(tcInv,2)+fx[3]*1*Math.pow(tcInv,3)-tc)/2;
        }
        while (Math.pow((tc-0.3333333333)*3-t,2)>eps);

        return Math.pow(1-tc,3)*y[0]+3*Math.pow(1-tc,2)*Math.pow(tc,1)*y[1]+3*Math.pow(1-tc,1)*Math.pow(tc,2)*y[2]+1*Math.pow(tc,3)*y[3];
    }

    private double y[];
    private double y2[];

    private double[] prepareSplineCoords(double[] yCoord)
    {
        // With 8 values, y[0] and y[1] take y[4] and y[5], and y[6] and y[7] take y[2] and y[3],
        // so p=0 and p=1 both return y[2].
        yCoord[0]=yCoord[yCoord.length-4];
        yCoord[1]=yCoord[yCoord.length-3];
        yCoord[yCoord.length-2]=yCoord[2];
        yCoord[yCoord.length-1]=yCoord[3];

        return yCoord;
    }
}
