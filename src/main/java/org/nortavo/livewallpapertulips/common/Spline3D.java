/*
 * Moves a point along a 3D path built from one Spline per axis, all driven by the same parameter
 * p. Results go into two reused Point3D objects, so each call overwrites what earlier calls
 * returned. getRotation samples the path at p and slightly ahead, and turns the difference into
 * angles in degrees.
 */
package org.nortavo.livewallpapertulips.common;

public class Spline3D
{
    public Spline3D(double[] xCoord,double[] yCoord,double[] zCoord)
    {
        splineX=new Spline(xCoord);
        splineY=new Spline(yCoord);
        splineZ=new Spline(zCoord);
        currentPoint=new Point3D();
        currentRotation=new Point3D();
    }
    /**
     * With prepareCoords false, the arrays are used unchanged and the path is not closed into a
     * loop.
     */
    public Spline3D(boolean prepareCoords,double[] xCoord,double[] yCoord,double[] zCoord)
    {
        splineX=new Spline(xCoord,prepareCoords);
        splineY=new Spline(yCoord,prepareCoords);
        splineZ=new Spline(zCoord,prepareCoords);
        currentPoint=new Point3D();
        currentRotation=new Point3D();
    }

    public Point3D getCurrentPoint(double p)
    {
        currentPoint.x=(float)splineX.getCurrentPoint(p);
        currentPoint.y=(float)splineY.getCurrentPoint(p);
        currentPoint.z=(float)splineZ.getCurrentPoint(p);
        return currentPoint;
    }

    public Point3D getRotation(double p)
    {
        // Fills currentPoint, which the angle formulas below read.
        getCurrentPoint(p);

        double checkp=p+0.0001;
        // Past 1 the probe wraps round to just after the start of the loop.
        if (checkp>1.0)
            checkp=checkp-1;

        double checkPointX=splineX.getCurrentPoint(checkp);
        double checkPointY=splineY.getCurrentPoint(checkp);
        double checkPointZ=splineZ.getCurrentPoint(checkp);

        // Each angle is the atan2 of current minus probe in one plane. A path running along +x
        // gives a negative x difference and zero y and z, so the y and z angles come out as 180.
        currentRotation.x=(float)(Math.atan2(currentPoint.z-checkPointZ, currentPoint.y-checkPointY)*180/Math.PI);
        currentRotation.y=(float)(Math.atan2(currentPoint.z-checkPointZ, currentPoint.x-checkPointX)*180/Math.PI);
        currentRotation.z=(float)(Math.atan2(currentPoint.y-checkPointY, currentPoint.x-checkPointX)*180/Math.PI);

        return currentRotation;
    }

    private Spline splineX;
    private Spline splineY;
    private Spline splineZ;
    private Point3D currentPoint;
    private Point3D currentRotation;
}
