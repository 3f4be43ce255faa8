/*
 * Plain pair of doubles holding degrees or projected Mercator values.
 */
package vallavia.cenmapsdk.android.control;

class MercatorPoint
{

    double mercatorX;
    double mercatorY;

    MercatorPoint()
    {
    }
}
