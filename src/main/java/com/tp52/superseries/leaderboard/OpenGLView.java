/*
 * Wraps a GLSurfaceView around a private renderer that owns a Leaderboard and requests an OpenGL
 * ES 2 context. Each public command (delegate, boat selection, live packets, replay, stop) and
 * each touch gesture is wrapped in a Runnable and passed to queueEvent, so this class calls the
 * Leaderboard only from the GL thread. Touch events reach a scale detector first, and reach a
 * gesture detector only when no pinch is in progress. Pinches become zoom ratios, double taps
 * become normalised screen points for boat picking, and scrolls become drag velocities. The
 * renderer drops commands until onSurfaceChanged sets its created flag, and on each drawn frame it
 * passes the elapsed time in seconds to the Leaderboard.
 */
package com.tp52.superseries.leaderboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// OpenGLView hosts the leaderboard renderer and forwards calls and gestures
// to it on the GL thread.
public class OpenGLView extends GLSurfaceView {

    /**
     * These three stay null when the view is built in edit mode, because initialize then creates
     * nothing.
     */
    Renderer renderer_;
    GestureDetector gestureDetector_;
    ScaleGestureDetector scaleGestureDetector_;

    public OpenGLView(Context context) {
        super(context);
        initialize(context);
    }

    public OpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public OpenGLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Every constructor ends here. The EGL client version has to be set before setRenderer,
     * because GLSurfaceView rejects a version change once a renderer is set.
     */
    void initialize(Context context) {
        if (!isInEditMode()) {
            renderer_ = new Renderer(context);
            gestureDetector_ = new GestureDetector(context, new GestureHandler(this));
            scaleGestureDetector_ = new ScaleGestureDetector(context, new ScaleGestureHandler());
            setEGLContextClientVersion(2);
            setRenderer(renderer_);
        }
    }

    // Forward the delegate on the GL thread.
    public void setDelegate(final LeaderboardDelegate delegate) {
        // Runs on the GL thread once it takes the event. Unlike the other renderer commands,
        // setting the delegate is not gated on the created flag, so a delegate set before the
        // surface exists is still applied.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer_.setDelegate(delegate);
            }
        });
    }

    /**
     * leaderboardSelection is passed through unchanged, and the selection is dropped if the
     * surface has not yet been sized.
     */
    public void selectBoat(final int boatID, final boolean leaderboardSelection) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer_.selectBoat(boatID, leaderboardSelection);
            }
        });
    }

    // Forward a live message to the GL thread.
    public void processLivePacket(final byte[] data) {
        // The array is captured by reference, not copied, so the caller must not refill the same
        // buffer before the GL thread has processed it.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer_.processLivePacket(data);
            }
        });
    }

    public void startReplay(final String file) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer_.startReplay(file);
            }
        });
    }

    public void stop() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer_.stop();
            }
        });
    }

    // Usual touch event handler: we just forward the events to the gesture
    // processors.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, so it can tell when a second finger starts a pinch.
        scaleGestureDetector_.onTouchEvent(event);
        // While a pinch is in progress, the gesture detector gets nothing, so the moving fingers
        // are not also read as a scroll or a double tap.
        if (!scaleGestureDetector_.isInProgress())
            gestureDetector_.onTouchEvent(event);
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture after the down event.
        return true;
    }

    // The actual renderer passed to the GL surface.
    private static class Renderer implements GLSurfaceView.Renderer {
		/**
		 * Created in the constructor, but its native side is set up only in onSurfaceCreated,
		 * through createOrRefresh.
		 */
		private Leaderboard leaderboard_;
		private AssetManager assetManager_;
		/**
		 * Copied from leaderboard_.address_ after createOrRefresh. A nonzero value tells finalize
		 * that there is something to destroy.
		 */
		private long leaderboardAddress_;
		private int width_, height_;
		/**
		 * False until the first onSurfaceChanged. It gates drawing and every command except
		 * setDelegate.
		 */
		private boolean created_;
		/**
		 * nanoTime of the previous tick, used to work out each frame's time step.
		 */
		private long previousTickAt_;

        Renderer(final Context context) {
            leaderboard_ = new Leaderboard(context);
            assetManager_ = context.getAssets();
            leaderboardAddress_ = 0;
            width_ = 0; height_ = 0;
            created_ = false;
            previousTickAt_ = 0;
        }

        /**
         * Destroys only when an address was recorded, then zeroes it so a second call does
         * nothing.
         */
        @Override
        protected void finalize() {
            if (leaderboardAddress_ != 0) {
                leaderboard_.destroy();
                leaderboardAddress_ = 0;
            }
        }

        public void setDelegate(final LeaderboardDelegate delegate) {
            leaderboard_.setDelegate(delegate);
        }

        // On creation, apply the configured team data and create or refresh
        // the leaderboard.
        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

            // Defaults for team ids 0 to 6. Config entries below override them field by field.
            String team0Name = "Team 0";
            String team1Name = "ARTEMIS RACING";
            String team2Name = "LAND ROVER BAR";
            String team3Name = "EMIRATES TEAM NEW ZEALAND";
            String team4Name = "ORACLE TEAM USA";
            String team5Name = "GROUPAMA TEAM FRANCE";
            String team6Name = "SOFTBANK TEAM JAPAN";

            String team0Abbr = "TM0";
            String team1Abbr = "SWE";
            String team2Abbr = "GBR";
            String team3Abbr = "NZL";
            String team4Abbr = "USA";
            String team5Abbr = "FRA";
            String team6Abbr = "JPN";

            String team0Texture = "TM0";
            String team1Texture = "ARTR";
            String team2Texture = "LBAR";
            String team3Texture = "ETNZ";
            String team4Texture = "OUSA";
            String team5Texture = "TFRA";
            String team6Texture = "TJPN";

            String team0Flag = "TM0";
            String team1Flag = "ARTR";
            String team2Flag = "LBAR";
            String team3Flag = "ETNZ";
            String team4Flag = "OUSA";
            String team5Flag = "TFRA";
            String team6Flag = "TJPN";

            // RGBA components in the 0 to 1 range that the leaderboard receives.
            float team0Colour[] = {0.294117647f, 0.294117647f, 0.294117647f, 1.0f};
            float team1Colour[] = {0.588235294f, 0.588235294f, 0.588235294f, 1.0f};
            float team2Colour[] = {0.313725490f, 0.764705882f, 0.823529412f, 1.0f};
            float team3Colour[] = {0.588235294f, 0.058823529f, 0.058823529f, 1.0f};
            float team4Colour[] = {0.882352941f, 0.078431373f, 0.078431373f, 1.0f};
            float team5Colour[] = {0.137254902f, 0.450980392f, 0.823529412f, 1.0f};
            float team6Colour[] = {1.0f, 0.274509804f, 0.117647059f, 1.0f};

            ConfigDataSingleton cds = ConfigDataSingleton.getInstance();
			ArrayList<HashMap<String, String>> teamInfo = cds.teamInfo;

			// With no config team list, all defaults are used unchanged.
			if (teamInfo != null) {
				// Apply the configured team data on top of the defaults
				for (int i = 0; i < teamInfo.size(); i++) {
					HashMap<String, String> temp = teamInfo.get(i);

					if (temp.containsKey("team_id")) {
						// A missing or non-numeric team_id throws out of onSurfaceCreated, because
						// only the colour parsing sits inside the try block.
						int team_id = Integer.parseInt(temp.get("team_id"));

						if (temp.containsKey("name")) {
							// Ids outside 0 to 6 match no case and are ignored. When two entries
							// share an id, the later one wins.
							switch (team_id) {
								case 0: team0Name = temp.get("name"); break;
								case 1: team1Name = temp.get("name"); break;
								case 2: team2Name = temp.get("name"); break;
								case 3: team3Name = temp.get("name"); break;
								case 4: team4Name = temp.get("name"); break;
								case 5: team5Name = temp.get("name"); break;
								case 6: team6Name = temp.get("name"); break;
							}
						}

						if (temp.containsKey("abr")) {

							switch (team_id) {
								case 0: team0Abbr = temp.get("abr"); break;
								case 1: team1Abbr = temp.get("abr"); break;
								case 2: team2Abbr = temp.get("abr"); break;
								case 3: team3Abbr = temp.get("abr"); break;
								case 4: team4Abbr = temp.get("abr"); break;
								case 5: team5Abbr = temp.get("abr"); break;
								case 6: team6Abbr = temp.get("abr"); break;
							}

						}

						if (temp.containsKey("texture")) {

							switch (team_id) {
								case 0: team0Texture = temp.get("texture"); break;
								case 1: team1Texture = temp.get("texture"); break;
								case 2: team2Texture = temp.get("texture"); break;
								case 3: team3Texture = temp.get("texture"); break;
								case 4: team4Texture = temp.get("texture"); break;
								case 5: team5Texture = temp.get("texture"); break;
								case 6: team6Texture = temp.get("texture"); break;
							}

						}

						if (temp.containsKey("flag")) {
							switch (team_id) {
								case 0: team0Flag = temp.get("flag"); break;
								case 1: team1Flag = temp.get("flag"); break;
								case 2: team2Flag = temp.get("flag"); break;
								case 3: team3Flag = temp.get("flag"); break;
								case 4: team4Flag = temp.get("flag"); break;
								case 5: team5Flag = temp.get("flag"); break;
								case 6: team6Flag = temp.get("flag"); break;
							}

						}

						if (temp.containsKey("colour")) {

                            // Convert 0-255 to 0-1 and update arrays

                            try {

                                String colour = temp.get("colour");

                                // Expects four comma-separated numbers in 0 to 255. For example,
                                // "255,51,0,255" gives 1.0, 0.2, 0.0 and 1.0.
                                String[] rgba = colour.split(",");

                                // Components are written one at a time, so a short string like
                                // "10,20" updates red and green, then throws at blue. The catch
                                // leaves that partial colour in place.
                                switch (team_id) {
                                case 0:
                                    team0Colour[0] = Float.parseFloat(rgba[0]) / 255;	//r;
                                    team0Colour[1] = Float.parseFloat(rgba[1]) / 255;	//g;
                                    team0Colour[2] = Float.parseFloat(rgba[2]) / 255;	//b;
                                    team0Colour[3] = Float.parseFloat(rgba[3]) / 255;	//a;
                                    break;

                                case 1:
                                    team1Colour[0] = Float.parseFloat(rgba[0]) / 255;	//r;
                                    team1Colour[1] = Float.parseFloat(rgba[1]) / 255;	//g;
                                    team1Colour[2] = Float.parseFloat(rgba[2]) / 255;	//b;
                                    team1Colour[3] = Float.parseFloat(rgba[3]) / 255;	//a;
                                    break;
                                case 2:
                                    team2Colour[0] = Float.parseFloat(rgba[0]) / 255;	//r;
                                    team2Colour[1] = Float.parseFloat(rgba[1]) / 255;	//g;
                                    team2Colour[2] = Float.parseFloat(rgba[2]) / 255;	//b;
                                    team2Colour[3] = Float.parseFloat(rgba[3]) / 255;	//a;
                                    break;
                                case 3:
                                    team3Colour[0] = Float.parseFloat(rgba[0]) / 255;	//r;
                                    team3Colour[1] = Float.parseFloat(rgba[1]) / 255;	//g;
                                    team3Colour[2] = Float.parseFloat(rgba[2]) / 255;	//b;
                                    team3Colour[3] = Float.parseFloat(rgba[3]) / 255;	//a;
                                    break;
                                case 4:
                                    team4Colour[0] = Float.parseFloat(rgba[0]) / 255;	//r;
                                    team4Colour[1] = Float.parseFloat(rgba[1]) / 255;	//g;
                                    team4Colour[2] = Float.parseFloat(rgba[2]) / 255;	//b;
                                    team4Colour[3] = Float.parseFloat(rgba[3]) / 255;	//a;
                                    break;
                                case 5:
                                    team5Colour[0] = Float.parseFloat(rgba[0]) / 255;	//r;
                                    team5Colour[1] = Float.parseFloat(rgba[1]) / 255;	//g;
                                    team5Colour[2] = Float.parseFloat(rgba[2]) / 255;	//b;
                                    team5Colour[3] = Float.parseFloat(rgba[3]) / 255;	//a;
                                    break;
                                case 6:
                                    team6Colour[0] = Float.parseFloat(rgba[0]) / 255;	//r;
                                    team6Colour[1] = Float.parseFloat(rgba[1]) / 255;	//g;
                                    team6Colour[2] = Float.parseFloat(rgba[2]) / 255;	//b;
                                    team6Colour[3] = Float.parseFloat(rgba[3]) / 255;	//a;
                                    break;
                                }
                            } catch (Exception e) {
								// Ignore a badly formed colour.
							}

						}

					}

				}

            }
            // Runs on every surface creation, including recreation after the GL context is lost.
            // Team info is set only after this call.
            leaderboard_.createOrRefresh(assetManager_);
            leaderboardAddress_ = leaderboard_.address_;

            String[]	tmpTeamName = {
                    team0Name,
                    team1Name,
                    team2Name,
                    team3Name,
                    team4Name,
                    team5Name,
                    team6Name};

            String[]	tmpTeamAbrev = {
                    team0Abbr,
                    team1Abbr,
                    team2Abbr,
                    team3Abbr,
                    team4Abbr,
                    team5Abbr,
                    team6Abbr};

            String[]	tmpTeamTexture = {
                    team0Texture,
                    team1Texture,
                    team2Texture,
                    team3Texture,
                    team4Texture,
                    team5Texture,
                    team6Texture};

            String[]	tmpTeamFlag = {
                    team0Flag,
                    team1Flag,
                    team2Flag,
                    team3Flag,
                    team4Flag,
                    team5Flag,
                    team6Flag};

            // Clones, so the rows handed on are separate from the working colour arrays.
            float[][]	tmpTeamColour = {
                    team0Colour.clone(),
                    team1Colour.clone(),
                    team2Colour.clone(),
                    team3Colour.clone(),
                    team4Colour.clone(),
                    team5Colour.clone(),
                    team6Colour.clone()};

            if(tmpTeamAbrev.length >= 6 )
            {
                // Only indices 1 to 6 are sent, so team 0's settings go nowhere, and only red,
                // green and blue are passed, not alpha.
                for(int idx = 1; idx < 7; idx++) leaderboard_.setTeamInfo(
                        idx,
                        tmpTeamAbrev[idx],
                        tmpTeamTexture[idx],
                        tmpTeamFlag[idx],
                        tmpTeamColour[idx][0],
                        tmpTeamColour[idx][1],
                        tmpTeamColour[idx][2]);
            }

            // Resets the tick base. Without this, the first frame's delta would be measured from 0
            // and come out as the whole nanoTime value.
            previousTickAt_ = System.nanoTime();
        }

        // Resize the leaderboard whenever the surface size changes.
        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            // The size is kept, and the first size change marks the renderer ready for commands
            // and drawing.
            width_ = width; height_ = height;
            if (!created_)
                created_ = true;
            leaderboard_.resize(width, height);
        }

        // Draw a frame.
        @Override
        public void onDrawFrame(GL10 gl10) {
            // No tick or draw happens until the first onSurfaceChanged.
            if (created_) {
                long now = System.nanoTime();
                // Nanoseconds to seconds. For example, 16,666,667 ns between frames gives a tick
                // of about 0.0167 s.
                float diff = (now - previousTickAt_) / 1e9f;
                previousTickAt_ = now;

                leaderboard_.tick(diff);
                leaderboard_.draw();
            }
        }

        /**
         * Like the commands below, this is silently dropped, not deferred, if it arrives before
         * the surface is sized.
         */
        public void processLivePacket(final byte[] data) {
            if (created_) {
                leaderboard_.processLivePacket(data);
            }
        }

        public void startReplay(final String file)	{
            if (created_) {
                leaderboard_.startReplay(file);
            }
        }


        public void stop() {
            if (created_) {
                leaderboard_.stop();
            }
        }

        public void drag(float dx, float dy) {
            if (created_) {
                leaderboard_.drag(dx, dy);
            }
        }

        public void zoom(boolean startZooming, float amount) {
            if (created_) {
                leaderboard_.zoom(startZooming, amount);
            }
        }

        /**
         * Takes coordinates normalised to 0 to 1, with y increasing upward, as built in
         * onDoubleTap.
         */
        public void selectNearestBoat(float screenX, float screenY) {
            if (created_) {
                leaderboard_.selectNearestBoat(screenX, screenY);
            }
        }


        public void selectBoat(int boatID, boolean leaderboardSelection) {
            if( created_ ) {
                leaderboard_.selectBoat(boatID, leaderboardSelection);
            }
        }
    }

    // Detect zooming and forward to renderer.
    private class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * The finger span when the pinch began. Each zoom sends this start span divided by the
         * current span.
         */
        float startSpan_;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startSpan_ = detector.getCurrentSpan();
            // The first call sends a ratio of 1 with start set. Spreading the fingers from 200 px
            // to 400 px then sends 0.5, and pinching in to 100 px sends 2.
            zoom(true, detector.getCurrentSpan());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoom(false, detector.getCurrentSpan());
            return true;
        }

        private void zoom(final boolean start, final float span) {
            queueEvent(new Runnable() {
                public void run() {
                    renderer_.zoom(start, startSpan_ / span);
                }
            });
        }
    }


    // Detect gestures: double tap to select a boat, scrolling to change view.
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Used only for its current width and height, to normalise tap positions.
         */
        View view_;
        /**
         * Event time in milliseconds of the previous down or scroll event. It is the base for each
         * scroll's time step.
         */
        long lastScrollTime_;

        GestureHandler(View view) {
            view_ = view;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Resets the base at touch down, so the first scroll's time step is measured from the
            // moment the finger landed.
            lastScrollTime_ = event.getEventTime();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Normalises to 0 to 1 and flips y so the bottom edge is 0. A tap at (540, 480) on a
            // 1080 by 1920 view gives (0.5, 0.75).
            final float x = event.getX() / view_.getWidth();
            final float y = 1.0f - event.getY() / view_.getHeight();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer_.selectNearestBoat(x, y);
                }
            });
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Milliseconds to seconds between this scroll and the previous down or scroll event.
            float dt = (e2.getEventTime() - lastScrollTime_) / 1000.0f;
            lastScrollTime_ = e2.getEventTime();
            // Two events with the same timestamp give a time step of 0. They are skipped, which
            // avoids dividing by zero.
            if (dt > 0) {
                // Turn the scrolled distances into velocities; they are negated
                // when passed on as a drag.
                final float vx = distanceX / dt;
                // Android reports scroll distance as previous minus current position, so the
                // negated values point the way the finger moved. For example, 20 px over 0.016 s
                // is 1250 px/s, sent as -1250.
                final float vy = distanceY / dt;
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer_.drag(-vx, -vy);
                    }
                });
            }
            return true;
        }
    }
}
