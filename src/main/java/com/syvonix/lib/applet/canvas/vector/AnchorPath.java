/*
 * A Path that remembers the end point of its latest segment (the anchor), so that addCornerArc can
 * round the corner between that anchor, a corner point and a following point with a tangent arc of
 * a given radius. The nested ArcTo reads the anchor from its owning path and works out the tangent
 * points, the arc's bounding square, and the start and sweep angles in degrees, using scratch
 * objects that are reused on every call. A segment should be drawn before addCornerArc so that the
 * anchor holds the start of the incoming edge. addAlternatingRect adds rectangles whose winding
 * flips between clockwise and counter-clockwise, and close and reset restart that sequence at
 * clockwise.
 */
package com.syvonix.lib.applet.canvas.vector;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import org.jetbrains.annotations.NotNull;

public final class AnchorPath extends Path {
    /**
     * Set by every segment override and by addCornerArc, and read by ArcTo.calculate as the start
     * of the incoming edge; it starts at (0,0), and reset and close leave it unchanged.
     */
    private final PointF anchorPoint = new PointF();
    // Successive rectangles alternate their winding direction.
    private static final Direction[] directions = new Direction[]{
            Direction.CW,
            Direction.CCW
    };
    /**
     * Index into directions for the next addAlternatingRect call; 0 selects CW.
     */
    private int directionIndex = 0;
    /**
     * One shared calculator, so its results are overwritten by each addCornerArc call.
     */
    private final ArcTo arcCalculator = new ArcTo(this);

    @Override
    public void close() {
        super.close();
        // Resetting here makes the first rectangle after a close wind CW again.
        directionIndex = 0;
    }

    @Override
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        super.cubicTo(x1, y1, x2, y2, x3, y3);
        anchorPoint.set(x3, y3);
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        anchorPoint.set(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        anchorPoint.set(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        anchorPoint.set(x2, y2);
    }

    @Override
    public void reset() {
        super.reset();
        directionIndex = 0;
    }

    /**
     * The first coordinate pair is the corner being rounded and the second is the point the path
     * heads to next.
     */
    public final void addCornerArc(float anchorX, float anchorY, float cornerX, float cornerY, float radius) {
        ArcTo calculator = arcCalculator;
        calculator.calculate(anchorX, anchorY, cornerX, cornerY, radius);
        // This draws the straight part of the incoming edge up to the first tangent point; it also
        // moves the anchor, but calculate has already used the old one.
        lineTo(calculator.getStartPoint().x, calculator.getStartPoint().y);
        // With forceMoveTo false the arc stays joined to the line just drawn.
        arcTo(calculator.getBounds(), calculator.getStartAngle(), calculator.getSweepAngle(), false);
        // arcTo is not overridden, so the anchor is moved to the arc's end by hand, ready to start
        // the next corner.
        anchorPoint.set(calculator.getEndPoint());
    }

    public final void addAlternatingRect(@NotNull RectF rectF) {
        super.addRect(rectF, directions[directionIndex]);
        // For example, the first call adds a CW rectangle (index 0 to 1), the second a CCW one (1
        // to 0), and the third CW again.
        directionIndex = (directionIndex + 1) % directions.length;
    }

    // Computes the tangent points and the arc that round the corner between the current anchor and the next point.
    private final static class ArcTo {
        /**
         * Read only for its anchorPoint.
         */
        private final AnchorPath path;
        private final PointF anchor = new PointF();
        private final PointF cornerPoint = new PointF();
        private final PointF nextPoint = new PointF();
        private final PointF arcCenter = new PointF();
        @NotNull
        private final PointF startPoint = new PointF();
        @NotNull
        private final PointF endPoint = new PointF();
        private final VectorLineF anchorToCorner = new VectorLineF();
        private final VectorLineF cornerToNext = new VectorLineF();
        private final VectorLineF bisector = new VectorLineF();
        private final VectorLineF bisectorOffset = new VectorLineF();
        private final VectorLineF anchorOffset = new VectorLineF();
        private final VectorLineF nextOffset = new VectorLineF();
        @NotNull
        private final RectF arcBounds = new RectF();
        private final VectorLineF tangentLine = new VectorLineF();
        private final VectorLineF angleLine = new VectorLineF();
        private float startAngle;
        private float sweepAngle;

        public ArcTo(@NotNull AnchorPath path) {
            super();
            this.path = path;
        }

        /**
         * The getters return the internal objects themselves, which hold valid values only until
         * the next calculate call.
         */
        @NotNull
        public final PointF getStartPoint() {
            return startPoint;
        }

        @NotNull
        public final PointF getEndPoint() {
            return endPoint;
        }

        @NotNull
        public final RectF getBounds() {
            return arcBounds;
        }

        public final float getStartAngle() {
            return startAngle;
        }

        public final float getSweepAngle() {
            return sweepAngle;
        }

        public final void calculate(float anchorX, float anchorY, float cornerX, float cornerY, float radius) {
            anchor.set(path.anchorPoint.x, path.anchorPoint.y);
            cornerPoint.set(anchorX, anchorY);
            nextPoint.set(cornerX, cornerY);
            // Both edge vectors are taken from the corner outward, so their unit sum bisects the
            // angle between the edges.
            anchorToCorner.setFromPoints(cornerPoint, anchor);
            cornerToNext.setFromPoints(cornerPoint, nextPoint);
            // The sum of the two unit edge vectors points along the bisector of the corner angle,
            // whatever the lengths of the edges.
            bisector.setComponents(
                    anchorToCorner.getUnitVector().x + cornerToNext.getUnitVector().x,
                    anchorToCorner.getUnitVector().y + cornerToNext.getUnitVector().y
            );
            // For a right-angle corner with radius 10, angle is 45 degrees in radians, distance is
            // 10·√2 ≈ 14.14 (from the corner to the arc centre along the bisector) and offset is
            // 10 (from the corner to each tangent point).
            double angle = (double) anchorToCorner.angleBetween(cornerToNext) / 2;
            float distance = radius / (float) Math.sin(angle);
            float offset = radius / (float) Math.tan(angle);
            bisectorOffset.setComponents(bisector.getUnitVector().x * distance, bisector.getUnitVector().y * distance);
            arcCenter.set(cornerPoint.x + bisectorOffset.getXComponent(), cornerPoint.y + bisectorOffset.getYComponent());
            anchorOffset.setComponents(
                    anchorToCorner.getUnitVector().x * offset,
                    anchorToCorner.getUnitVector().y * offset
            );
            startPoint.set(cornerPoint.x + anchorOffset.getXComponent(), cornerPoint.y + anchorOffset.getYComponent());
            nextOffset.setComponents(
                    cornerToNext.getUnitVector().x * offset,
                    cornerToNext.getUnitVector().y * offset
            );
            endPoint.set(cornerPoint.x + nextOffset.getXComponent(), cornerPoint.y + nextOffset.getYComponent());
            // Degrees, as Path.arcTo expects; the sweep runs from the start tangent point to the
            // end tangent point.
            float startAngle = computeAngle(startPoint, arcCenter, radius);
            float sweepAngle = computeAngle(endPoint, arcCenter, radius) - startAngle;
            // Keep the sweep within (-180, 180]; a half turn collapses to zero.
            if (sweepAngle < -180) {
                // For example, a start of 170 and an end of -100 give -270, which becomes +90.
                sweepAngle += (float) 360;
            } else if (sweepAngle > 180) {
                sweepAngle -= (float) 360;
            } else if (sweepAngle == 180.0f) {
                sweepAngle = 0.0f;
            }

            this.sweepAngle = sweepAngle;
            // The square of side 2·radius centred on arcCenter is the oval that arcTo draws along.
            this.arcBounds.set(
                    arcCenter.x - radius,
                    arcCenter.y - radius,
                    arcCenter.x + radius,
                    arcCenter.y + radius
            );
            this.startAngle = startAngle;
        }

        // Angle in degrees of point around origin, measured from the positive x axis.
        public final float computeAngle(@NotNull PointF point, @NotNull PointF origin, float radius) {
            float angle = 0.0f;
            // The reference vector points along +x, and its length does not change the angle that
            // results.
            tangentLine.setComponents(radius, 0.0f);
            angleLine.setFromPoints(origin, point);
            // This angle has no sign and lies between 0 and 180, so the sign of the y component
            // decides the direction: a point 5 below the origin in y gives 90, which becomes -90.
            float angleDegrees = tangentLine.angleBetweenDegrees(angleLine);
            int signX = angleLine.getSignX();
            int signY = angleLine.getSignY();
            if (signY < 0) {
                angle = -angleDegrees;
            } else if (signY > 0) {
                angle = angleDegrees;
            } else if (signX > 0) {
            } else if (signX < 0) {
                angle = (float) 180;
            }

            return angle;
        }
    }
}
