/*
 * Computes scroll positions over time, in two modes. startScroll (mode 0) eases a fixed Y offset
 * over a given duration, using the viscous-fluid curve or the supplied interpolator. fling (mode
 * 1) derives a distance and duration from the velocity and follows a precomputed spline. A caller
 * starts a motion, then calls computeScrollOffset each frame and reads getCurrY until it returns
 * false. X is held at 0 in both modes, so only Y moves, and a fling keeps Y at 0 or above.
 */
package com.dorverix.timedatepicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public final class FlingScroller
{

	private int finalY;
	private int finalX;

	/**
	 * SPLINE_POSITION holds NB_SAMPLES + 1 points, one for each time t = i/100.
	 */
	private static final float NB_SAMPLES = 100F;
    private static final float SPLINE_POSITION[] = new float[101];
    private static float ALPHA = 800F;
    private static float STRETCH_TENSION = 0.4F ;
    private static float END_TENSION = 1.0F - STRETCH_TENSION;
    /**
     * Works out to about 2.73 and sets the exponents of the fling duration and distance formulas.
     */
    private static float decelerationRate = (float)(Math.log(0.75D) / Math.log(0.90000000000000002D));
    private Interpolator interpolator;
    private boolean finished;
    private int mode;
    private final float ppi;
    private float deceleration;
    private int currX;
    private int currY;
    private long startTime;
    private int startX;
    private int startY;
    
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    /**
     * Speed of the last fling, kept so the flywheel can carry part of it over.
     */
    private float velocity;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private static float VISCOUS_NORMALIZE;
    private static float VISCOUS_SCALE_INV;
    private static float MAGIC_NUMBER = 2000;
    private boolean flywheel;

    /**
     * For each sample time alpha = i/100, this bisects for the curve parameter x whose time
     * coordinate tx is within 1e-5 of alpha, then stores the matching distance. x_min is not reset
     * between samples, because alpha only grows and so the root only moves right.
     */
    static 
    {   
        float x_min = 0.0F;
        
        for (int i = 0; i <= NB_SAMPLES; i++) 
        {
            final float alpha = (float) i / NB_SAMPLES;

            float x_max = 1.0F;
            float x, tx, coef;
            while (true) 
            {
                x = x_min + (x_max - x_min) / 2.0F;
                coef = 3.0F * x * (1.0F - x);
                tx = coef * ((1.0F - x) * STRETCH_TENSION + x * END_TENSION) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5)
                    break;
                
                if (tx > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }
            SPLINE_POSITION[i] = x * x * x + coef;
        }
        
        // The last sample is set to exactly 1 so a fling ends on its target.
        SPLINE_POSITION[(int) NB_SAMPLES] = 1.0F;

    	// This controls the viscous fluid effect (how much of it)
        VISCOUS_SCALE_INV = 8F;
        VISCOUS_NORMALIZE = 1.0F;
        // VISCOUS_NORMALIZE is set to 1 first so that viscousFluid(1) returns the raw value.
        // Dividing by that value then makes viscousFluid(1) equal 1.
        VISCOUS_NORMALIZE = 1.0F / viscousFluid(1.0F);
    }
    
    public FlingScroller(Context context, Interpolator interpolator)
    {
		// Flywheel carry-over is turned on when the target SDK is 11 or higher.
		this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= 11);        
    }
    
    public FlingScroller(Context context, Interpolator Interpolator, boolean flywheel)
    {
        finished = true;        
        this.interpolator = Interpolator;
        
        // Pixels per inch: a density of 2 gives 320.
        ppi = context.getResources().getDisplayMetrics().density * 160F;
        deceleration = ViewConfiguration.getScrollFriction() * (386.0878F * ppi);
        this.flywheel = flywheel;                
    }
    
    
    public final boolean isFinished()
    {
    	return finished;        
    }
    
    
    public final void forceFinished(boolean finished)
    {
        this.finished = true;        
    }
    
    
    public final int getCurrY()
    {
        return currY;        
    }
    
    
    public final int getStartY()
    {
    	return startY;        
    }
    
    
    public final int getFinalY()
    {
    	return finalY;        
    }    

    
    public final boolean computeScrollOffset()
    {
        if (finished)
        {
            return false;                
        }
        else
        {            
            // Milliseconds elapsed since the motion started.
            int i = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);            
            if (i < duration)
            {
                switch (mode)
                {
                case 0:
                	float input = i * durationReciprocal;
	                float fraction;
	                if (interpolator == null)
	                    fraction = viscousFluid(input);
	                else
	                    fraction = interpolator.getInterpolation(input);
	                    
	                currX = startX + Math.round(deltaX * fraction);
	                currY = startY + Math.round(fraction * deltaY);                        
                    break;
                    
                case 1:
                	float timePos = (float) i / duration;
                    // index is floor(100·t), at most 99 because i < duration, so index + 1 stays
                    // in range. For example, t = 0.456 interpolates between samples 45 and 46.
                    int index = (int) (NB_SAMPLES * timePos);
                    float t_inf = index / NB_SAMPLES;
                    float t_sup = (index + 1) / NB_SAMPLES;
                    float d_inf = SPLINE_POSITION[index];
                    float d_sup = SPLINE_POSITION[index + 1];
                    float distanceCoef = (timePos - t_inf) / (t_sup - t_inf) * (d_sup - d_inf) + d_inf;

                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // A fling can finish before its duration once both coordinates reach their
                    // targets.
                    if (currX == finalX && currY == finalY)
                    {                            
                        finished = true;
                    }
                    
                    break;

                default:
                    break;
                }
            }
            else
            {
                // Once the duration has passed, the position jumps to the target and is marked
                // finished. The method still returns true for this last frame.
                currX = finalX;
                currY = finalY;
                finished = true;
            }            
              return true;        
        }               
    }    
    
    
    public final void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        // Only dy is used: the motion runs currY from 0 to dy.
        this.startX = 0;        
        this.startY = 0;
        finalX = 0;
        finalY = 0 + dy;        
        deltaX = 0.0F;
        deltaY = dy;
        durationReciprocal = 1.0F / this.duration;
    }
    
    
    public final void fling (int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
    {
    	// Flywheel: carry over the remaining velocity of a running fling in the same direction
    	if (flywheel && !isFinished()) 
    	{
    		// The remaining speed is the old speed minus deceleration × elapsed ms / 2000. If the
    		// old fling had zero length, hyp is 0 and the direction becomes NaN, so the signum
    		// tests fail and nothing is carried over.
    		float oldVel = velocity - deceleration * (int) (AnimationUtils.currentAnimationTimeMillis() - startTime) / MAGIC_NUMBER;
            float dx = finalX - this.startX;
            float dy = finalY - this.startY;
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(0) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY)) 
            {
                velocityX = (int) (oldVelocityX + 0.0F);
                velocityY += oldVelocityY;
            }
    	}

    	mode = 1;
        finished = false;                
        final float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
        
        this.velocity = velocity;
        
        // For example, v = 4000 gives ln(2) ≈ 0.693, a duration of about 1000·e^(0.693/1.73) ≈
        // 1492 ms and a distance of about 800·e^(0.693·1.578) ≈ 2388 px. For v = 0 the log is −∞,
        // so both come out 0 and the next computeScrollOffset finishes.
        double logVelocity = Math.log(( STRETCH_TENSION * velocity) / ALPHA);
		duration = (int) (1000D * Math.exp( logVelocity / (decelerationRate - 1.0D) ));
        startTime = AnimationUtils.currentAnimationTimeMillis();
               
        this.startX = 0;
        this.startY = startY;
        // Unit direction components; a zero velocity takes 1 to avoid dividing by zero.
        final float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        final float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;
        
        int distance = (int) (ALPHA * Math.exp( logVelocity * (decelerationRate / (decelerationRate - 1.0D)) ));
                
        this.minX = 0;
        this.maxX = 0;
        this.minY = 0;
        this.maxY = Integer.MAX_VALUE;               
        
        finalX = Math.round(distance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX += 0;
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);
        
        finalY = Math.round(distance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY += startY;
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }    
        
        
    private static float viscousFluid(float x) 
    {
        // The input is stretched by 8. Below 1 the curve is x − (1 − e^−x); above 1 it continues
        // from e^−1 and rises toward 1 by 1 − e^−1, which keeps the two branches joined at x = 1.
        x *= VISCOUS_SCALE_INV;
        float y;
        if (x < 1.0f) 
        {
            y = x - (1.0f - (float) Math.exp(-x));
        } 
        else
        {
            float start = 0.36787945f; // 1/e == exp(-1)
            y = 1.0f - (float) Math.exp(1.0f - x);
            y = start + y * 0.63212055f;
        }
        
        y *= VISCOUS_NORMALIZE;
        
        return y;
    }
}
