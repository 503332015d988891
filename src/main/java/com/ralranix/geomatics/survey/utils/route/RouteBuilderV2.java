/*
 * Builds a drone flight Route for a Land from the values stored by the chained setters. Inspection
 * lands get one waypoint per land vertex. Other lands are walked line by line in alternating
 * direction, and a running time estimate decides where planning stops; that estimate comes from
 * the kinematic helpers calFlightTime, calTurningTime and calTimeSpecialLine. GRID lands plan a
 * first group of reference lines and may continue into a second group through addReferenceLine2.
 * After planning, fixWayPoint straightens line ends into parallel lines, fixWayPointType sets
 * types, heading modes and speeds, and checkRouteAngel flags corners away from 90 degrees. setLand
 * has to come before build, since build reads the land and its camera config.
 */
package com.ralranix.geomatics.survey.utils.route;

import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.ralranix.agri.common.utils.FloatFormat;
import com.ralranix.geomatics.repository.model.camera.XCameraConfig;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.land.RefLine;
import com.ralranix.geomatics.repository.model.land.RefPoint;
import com.ralranix.geomatics.repository.model.land.StartPointEnum;
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum;
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum;
import com.ralranix.geomatics.repository.model.route.GoHomeOptionImpl;
import com.ralranix.geomatics.repository.model.route.Route;
import com.ralranix.geomatics.repository.model.route.WayPoint;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.model.land.LandUtils;
import com.ralranix.geomatics.survey.utils.Res;
import com.ralranix.geomatics.utils.JtsUtils;
import com.ralranix.geomatics.utils.UnixTime;
import com.ralranix.geomatics.utils.sp.SettingHelper;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.Point;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.geo.util.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Setters return this so calls chain; build also writes its clamped indices back into mStartIndex
 * and mEndIndex, so a second build on the same builder starts from those values.
 */
public class RouteBuilderV2 {

    public static final boolean debug = false;

    // 规划最大时长（分钟）
    public static final int MAX_MINUTE_OF_ROUTE = 25;

    // 规划最低电量
    public static final double MIN_SOC_OF_ROUTE = 20;

    private static final String TAG = "RouteBuilderV2";

    /**
     * Minimum seconds between photos: a plan is rejected when config.getVtStep() divided by mSpeed
     * falls below it, e.g. 8 at 5 m/s gives 1.6 s and fails, while 12 gives 2.4 s and passes.
     */
    private static final int TAKE_PHOTO_SYNC_TIME_SECOND = 2;
    // 加速度 1m/s2
    private static final double ACCELERATION = 1.0;

    /**
     * Descent rate for time estimates only: downTime is flight height / 1.5, so 60 m costs 40 s,
     * charged in every return check and in the final go-home estimate.
     */
    private static final double DOWN_SPEED = 1.5;
    /**
     * Climb rate for the estimate: upTime is flight height / 3, so 60 m adds 20 s to the approach
     * of the first line.
     */
    private static final double UP_SPEED = 3d;

    // 返航速度
    private static final double GOHOME_SPEED = 10.0;

    /**
     * Set by setLand; build dereferences it without a check, so setLand has to be called first.
     */
    private Land mLand;
    /**
     * Copies of the land's first reference-line group made by initLines; only its size is read
     * here, while the lines flown are fetched from land.getRefLine1().
     */
    private List<RefLine> mTaskLines;
    /**
     * Copies of the second group; addReferenceLine2 iterates it and addLine2 uses indexOf on it to
     * number second-group lines after the first group.
     */
    private List<RefLine> mTaskLines2;
    /**
     * Time budget in seconds (1500 s = 25 min) that every elapsed estimate is compared against;
     * replaced through setMaxTime.
     */
    private long mMaxTime = 1500;  // 最大时间（秒）
    /**
     * Cruise speed in m/s used for waypoint speed, the photo-gap check, segment timing and the
     * approach to the second group; overwritten from the land's config in setLand.
     */
    private double mSpeed = 5;  // 最大飞行速度
    /**
     * Line index bounds; -1 means no bound. build clamps out-of-range values, and in GRID plans
     * the range runs across both groups, with second-group lines numbered from the first group's
     * size.
     */
    private int mStartIndex = -1;
    private int mEndIndex = -1;

    /**
     * Drone position: becomes the take-off and home point and the origin of approach and return
     * distance estimates; 0,0 unless setUavPosition is called.
     */
    private double mUavLat = 0d;
    private double mUavLng = 0d;

    /**
     * When true, fixWayPointType gives the first and last waypoint the same heading type as the
     * second one.
     */
    private boolean mWayPointHeadForward = false;

    /**
     * Copied onto the route, and also decides each waypoint's height_type in addPoint.
     */
    private boolean sonarEnabled = false;
    private boolean autoObstacleAvoid = false;
    private int sonarLevel = 1;
    /**
     * Together with forceWarpfine, decides whether a multispectral route gets a separate
     * initialisation waypoint: either forceWarpfine is true or this equals 0.
     */
    private int isWarpfine = 0;
    private boolean forceWarpfine = false;

    /**
     * Fills a new Route and returns it. An approach that is too long, a photo gap below two
     * seconds or an empty line list throw RuntimeException with a resource message, while too few
     * waypoints or off-square corners are reported through build_status instead.
     */
    public Route build() throws Exception {
        Land land = mLand;
        // initLines must run first: the line counts used below come from mTaskLines and
        // mTaskLines2.
        initLines(land);
        XCameraConfig config = land.getConfig();
        LandUtils.INSTANCE.updateLandRawData(land);

        Route route = new Route();
        route.id = UnixTime.now();
        route.type = land.getPlaningType().ordinal();

        route.land_uid = land.getGuid();
        route.land_name = land.getName();
        route.secret = land.getSecret();
        route.base_photo_count = land.getPhotoCount();
        route.contract_uid = land.getContractUid();
        route.land = land;
        route.area_size = 0d;
        // The requested indices are stored first; the line branches overwrite line_start after
        // clamping, and addLine/addLine2 advance line_end as each line is added.
        route.line_start = mStartIndex;
        route.line_end = mEndIndex;
        //避障设置
        route.sonarEnabled = sonarEnabled;
        route.autoObstacleAvoid = autoObstacleAvoid;
        route.sonarLevel = sonarLevel;

        route.multiCameraForceInit = forceWarpfine;

        route.config = land.getConfig();

        // 无人机当前位置作为起飞点
        LatLng takeOffLatLng = new LatLng(mUavLat, mUavLng);
        route.takeOffPoint = takeOffLatLng;

        GoHomeOptionImpl goHomeOption = new GoHomeOptionImpl();
        goHomeOption.setHomePoint(takeOffLatLng);
        // Inspection routes return at the land's inspect flight height plus the camera flight
        // height when that option is on, e.g. 20 + 60 = 80; every other case uses the camera
        // height alone.
        if (land.getPlaningType() == PlanningTypeEnum.INSPECT) {
            if (land.getFlightHeightEnable()) {
                goHomeOption.setHeight(land.getInspectFlightHeight() + config.getFlightHeight());
            } else {
                goHomeOption.setHeight(config.getFlightHeight());
            }
        } else {
            goHomeOption.setHeight(config.getFlightHeight());
        }
        goHomeOption.setSpeed(GOHOME_SPEED);

        route.goHomeOption = goHomeOption;
        route.waypoints = new ArrayList<>();
        Timber.d("start line:" + mStartIndex + ", end line:" + mEndIndex);

        // upTime is charged once, on the approach to the first line; downTime is charged in every
        // return check and in the final go-home estimate.
        double upTime = config.getFlightHeight() / UP_SPEED;
        double downTime = config.getFlightHeight() / DOWN_SPEED;

        // Running estimate in seconds of approach, turns and lines flown so far; route.est_time is
        // taken from it at the end.
        double elapsed = 0;
        if (land.getPlaningType() == PlanningTypeEnum.INSPECT) {
            List<LatLng> points = land.getPoints();
            final int size = points.size();
            // Each land vertex becomes one waypoint at the camera flight height, with ref_line 0.
            for (int i = 0; i < size; i++) {
                addPoint(route, new RefPoint(points.get(i).getLatitude(), points.get(i).getLongitude()), 0, config.getFlightHeight());
            }
            // Inspection adds nothing to elapsed here, so its est_time ends up as the return
            // estimate alone.
            for (WayPoint way : route.waypoints) {
                way.head_type = 2;
                way.type = 8;
                way.head_type = 2;
                // param2 grows with route.numberOfPhotosPerPoint, e.g. 4 photos give 4 * 3 + 6 =
                // 18.
                way.param2 = route.numberOfPhotosPerPoint * 3 + 6;
                way.param3 = 0;  // 不执行返航
            }
        } else if (land.getPlaningType() != PlanningTypeEnum.GRID) {
            // Non-GRID line branch: the land's start point decides both which end of the index
            // range is flown first and which end of the first line is entered.
            int size = mTaskLines.size();

            // A and B fly lines in rising index order, C and D in falling order; because swap =
            // !isResverse, A and C enter the first line at its first point, B and D at its last
            // point.
            boolean forward = land.getStartPoint() == StartPointEnum.A || land.getStartPoint() == StartPointEnum.B;
            boolean isResverse = land.getStartPoint() == StartPointEnum.A || land.getStartPoint() == StartPointEnum.C;

            // 拍照间隔至少需要2秒
            // 开启最大速度开关时不受此时间限制
            if(!Res.INSTANCE.getBoolean(R.bool.config_max_speed)) {
                // Example: vtStep 8 at 5 m/s gives 1.6 s per photo, below
                // TAKE_PHOTO_SYNC_TIME_SECOND, so planning fails; the check is skipped when the
                // config_max_speed resource is true.
                if (config.getVtStep() / mSpeed < TAKE_PHOTO_SYNC_TIME_SECOND) {
                    throw new RuntimeException(Res.INSTANCE.getString(R.string.uav_route_build_error_photo_gap));
                }
            }
            Timber.d("上升时间：" + upTime);

            // 检测行数
            if (size <= 0) {
                throw new RuntimeException("地块过小，无法规划航线，请重新规划地块！");
            }

            long maxTime = this.getMaxTime();
            int start = 0;
            int end = 0;

            // 反序
            boolean swap = !isResverse;
            // Invalid bounds fall back to the whole first group; the clamped values are written
            // back into the fields, so route.line_start and later builds see them.
            if (mStartIndex < 0 || mStartIndex >= size) {
                mStartIndex = 0;
            }
            if (mEndIndex < 0 || mEndIndex >= size) {
                mEndIndex = size - 1;
            }
            // Backward start points walk from the end index down to the start index, so line_start
            // records the higher index.
            if (forward) {
                start = mStartIndex;
                end = mEndIndex;
                route.line_start = start;
            } else {
                start = mEndIndex;
                end = mStartIndex;
                route.line_start = start;
            }

            // Exit point of the last line added; it stays null until the first line is in, which
            // also skips the return and turn checks on the first pass.
            RefPoint lastPoint = null;
            boolean lineAdded = false;
            if (forward) {
                for (int index = start; index <= end; index++) {
                    RefLine line = land.getRefLine1().get(index);

                    if (!lineAdded) {
                        // 无人机位置到第一条航线起点的飞行时间
                        // 如果是true则取最后一个值，否则取第一个值
                        final int indexOfFirstPointOfLine = swap ? line.getPoints().size() - 1 : 0;
                        // Approach estimate from the drone to the entry of the first line, at
                        // go-home speed plus climb: 1000 m gives 115 s, plus 20 s climb for 60 m.
                        // Above 1500 s, or at or over the budget, the build fails instead of
                        // returning a partial route.
                        final RefPoint firstPoint = line.getPoints().get(indexOfFirstPointOfLine);
                        double d = getDistance(mUavLat, mUavLng, firstPoint.getLat(), firstPoint.getLng());
                        double min = calFlightTime(d, GOHOME_SPEED);
                        min += upTime;
                        Timber.d("起始距离=" + FloatFormat.f1(d) + "m, 耗时=" + (int) min + "s");

                        if (min > MAX_MINUTE_OF_ROUTE * 60) {
                            throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                        }
                        if (min >= maxTime) {
                            throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                        }
                        elapsed += min;
                        lineAdded = true;
                    }

                    if (lastPoint != null) {
                        // 检查从上一条航线终点能否返航
                        double d = getDistance(mUavLat, mUavLng, lastPoint.getLat(), lastPoint.getLng());
                        // Return check before each further line: going home from the previous exit
                        // plus descent must still fit the budget; when it does not, planning stops
                        // with the lines already added.
                        double flightTime = calFlightTime(d, GOHOME_SPEED);
                        if (flightTime + downTime + elapsed >= maxTime) {
                            Timber.d("回不来");
                            break;
                        }
                    }

                    if (lastPoint != null && line.getPoints() != null && line.getPoints().size() > 1) {
                        // 计算拐弯时间
                        final RefPoint firstPointOfNextLine = line.getPoints().get(swap ? line.getPoints().size() - 1 : 0);
                        double d = getDistance(lastPoint.getLat(), lastPoint.getLng(), firstPointOfNextLine.getLat(), firstPointOfNextLine.getLng());
                        // The connection between lines is costed as a half circle whose diameter
                        // is the gap between exit and next entry: a 20 m gap gives 20 * π / 2 ≈
                        // 31.4 m, about 10.5 s at a turning speed of 3 m/s.
                        double turnDistance = d * Math.PI / 2;
                        double flightTime = turnDistance / config.getTurningSpeed();
                        Timber.d("lastPoint：" + "lat=" + lastPoint.getLat() + ", lng=" + lastPoint.getLng());
                        Timber.d("连接线" + "  time=" + (int) flightTime + "s, distance=" + FloatFormat.f1(turnDistance) + "m");
                        // The turn time stays in elapsed even when the line that follows is then
                        // rejected by the budget check below.
                        elapsed += flightTime;
                    }
                    // Line time sums calTurningTime over its segments, each segment taken to start
                    // and end at the turning speed.
                    double flightTime = calFlightTime(line, config);
                    Timber.d("参考线" + index + " time=" + (int) flightTime + "s");

                    double timeAfterFly = elapsed + flightTime;
                    // A line is added only if it finishes strictly before the budget; the loop
                    // stops at the first line that does not fit, so later lines are not tried.
                    if (timeAfterFly >= maxTime) {
                        Timber.d("飞不动了");
                        break;
                    }
                    // addLine walks the line in reverse when swap is true and returns the point it
                    // exits on, which the next turn and return checks measure from.
                    lastPoint = addLine(route, index, line, swap, config.getFlightHeight());
                    // Flipping swap after each added line makes consecutive lines alternate
                    // direction, giving the back-and-forth pattern.
                    elapsed = timeAfterFly;

                    // next line
                    swap = !swap;
                }
            } else {
                // Mirror of the forward loop, with the index falling from start to end; every step
                // matches the loop above.
                for (int index = start; index >= end; index--) {
                    RefLine line = land.getRefLine1().get(index);

                    // 无人机位置到第一条航线起点的飞行时间
                    // 如果是true则取最后一个值，否则取第一个值
                    if (!lineAdded) {
                        final int indexOfFirstPointOfLine = swap ? line.getPoints().size() - 1 : 0;
                        final RefPoint firstPoint = line.getPoints().get(indexOfFirstPointOfLine);
                        double d = getDistance(mUavLat, mUavLng, firstPoint.getLat(), firstPoint.getLng());
                        double min = calFlightTime(d, GOHOME_SPEED);
                        min += upTime;
                        Timber.d("起始距离=" + FloatFormat.f1(d) + "m, 耗时=" + (int) min + "s");

                        if (min > MAX_MINUTE_OF_ROUTE * 60) {
                            throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                        }
                        if (min >= maxTime) {
                            throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                        }
                        elapsed += min;
                        lineAdded = true;
                    }

                    if (lastPoint != null) {
                        // 检查从上一条航线终点能否返航
                        double d = getDistance(mUavLat, mUavLng, lastPoint.getLat(), lastPoint.getLng());
                        double flightTime = calFlightTime(d, GOHOME_SPEED);
                        if (flightTime + downTime + elapsed >= maxTime) {
                            Timber.d("回不来");
                            break;
                        }
                    }

                    if (lastPoint != null && line.getPoints() != null && line.getPoints().size() > 1) {
                        // 计算拐弯时间
                        final RefPoint firstPointOfNextLine = line.getPoints().get(swap ? line.getPoints().size() - 1 : 0);
                        double d = getDistance(lastPoint.getLat(), lastPoint.getLng(), firstPointOfNextLine.getLat(), firstPointOfNextLine.getLng());
                        double turnDistance = d * Math.PI / 2;
                        double flightTime = turnDistance / config.getTurningSpeed();
                        Timber.d("lastPoint：" + "lat=" + lastPoint.getLat() + ", lng=" + lastPoint.getLng());
                        Timber.d("连接线" + "  time=" + (int) flightTime + "s, distance=" + FloatFormat.f1(turnDistance) + "m");
                        elapsed += flightTime;
                    }
                    double flightTime = calFlightTime(line, config);
                    Timber.d("参考线" + index + " time=" + (int) flightTime + "s");

                    double timeAfterFly = elapsed + flightTime;
                    // 累计时间加上本航线飞行时间达到最大时间，停止规划
                    if (timeAfterFly >= maxTime) {
                        Timber.d("飞不动了");
                        break;
                    }
                    lastPoint = addLine(route, index, line, swap, config.getFlightHeight());
                    elapsed = timeAfterFly;

                    // next line
                    swap = !swap;
                }
            }

        } else {
            // GRID branch: the index range covers both groups, first-group indices 0..size-1 and
            // second-group indices from size on; e.g. with 5 and 4 lines, -1 and -1 become 0 and
            // 8.
            int size = mTaskLines.size();
            RefPoint lastPoint = null;
            // Tells whether planning reached the last requested line of the first group, which the
            // second group requires; it stays true when the first group is skipped.
            boolean lastIsLine1 = true;

            // A negative index falls back to the full range of both groups.
            int size2 = mTaskLines2 == null ? 0 : mTaskLines2.size();
            if (mStartIndex < 0) {
                mStartIndex = 0;
            }
            if (mEndIndex < 0) {
                mEndIndex = size + size2 - 1;
            }

            // The first group is planned only when the start index lies in it; otherwise planning
            // goes straight to the second group.
            if (mStartIndex < size) {
                boolean forward = land.getStartPoint() == StartPointEnum.A || land.getStartPoint() == StartPointEnum.B;
                boolean isResverse = land.getStartPoint() == StartPointEnum.A || land.getStartPoint() == StartPointEnum.C;

                // 拍照间隔至少需要2秒
                if (config.getVtStep() / mSpeed < TAKE_PHOTO_SYNC_TIME_SECOND) {
                    // Unlike the non-GRID branch, this photo-gap check has no config_max_speed
                    // exemption.
                    throw new RuntimeException(Res.INSTANCE.getString(R.string.uav_route_build_error_photo_gap));
                }
                Timber.d("上升时间：" + upTime);

                // 检测行数
                if (size <= 0) {
                    throw new RuntimeException("地块过小，无法规划航线，请重新规划地块！");
                }

                long maxTime = this.getMaxTime();
                int start = 0;
                int end = 0;

                // 反序
                boolean swap = !isResverse;
                int endIndex = mEndIndex;
                if (endIndex > size - 1) {
                    endIndex = size - 1;
                }
                if (forward) {
                    start = mStartIndex;
                    end = endIndex;
                    route.line_start = start;
                } else {
                    start = endIndex;
                    end = mStartIndex;
                    route.line_start = endIndex;
                }

                boolean lineAdded = false;
                if (forward) {
                    // Same per-line steps as the non-GRID forward loop: approach, return check,
                    // turn cost, line cost, add.
                    for (int index = start; index <= end; index++) {
                        RefLine line = land.getRefLine1().get(index);
                        // 是否为最后一条参考线
                        boolean lastLine = (index == end);
                        // lastIsLine1 ends true only if the last iteration reached index end,
                        // including when that line is then dropped by a budget check; an earlier
                        // break leaves it false and the second group is skipped.
                        if (lastLine) {
                            lastIsLine1 = true;
                        } else {
                            lastIsLine1 = false;
                        }
                        if (!lineAdded) {
                            // 无人机位置到第一条航线起点的飞行时间
                            // 如果是true则取最后一个值，否则取第一个值
                            final int indexOfFirstPointOfLine = swap ? line.getPoints().size() - 1 : 0;
                            final RefPoint firstPoint = line.getPoints().get(indexOfFirstPointOfLine);
                            double d = getDistance(mUavLat, mUavLng, firstPoint.getLat(), firstPoint.getLng());
                            double min = calFlightTime(d, GOHOME_SPEED);
                            min += upTime;
                            Timber.d("起始距离=" + FloatFormat.f1(d) + "m, 耗时=" + (int) min + "s");

                            if (min > MAX_MINUTE_OF_ROUTE * 60) {
                                throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                            }
                            if (min >= maxTime) {
                                throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                            }
                            elapsed += min;
                            lineAdded = true;
                        }

                        if (lastPoint != null) {
                            // 检查从上一条航线终点能否返航
                            double d = getDistance(mUavLat, mUavLng, lastPoint.getLat(), lastPoint.getLng());
                            double flightTime = calFlightTime(d, GOHOME_SPEED);
                            if (flightTime + downTime + elapsed >= maxTime) {
                                Timber.d("回不来");
                                break;
                            }
                        }

                        if (lastPoint != null && line.getPoints() != null && line.getPoints().size() > 1) {
                            // 计算拐弯时间
                            final RefPoint firstPointOfNextLine = line.getPoints().get(swap ? line.getPoints().size() - 1 : 0);
                            double d = getDistance(lastPoint.getLat(), lastPoint.getLng(), firstPointOfNextLine.getLat(), firstPointOfNextLine.getLng());
                            double turnDistance = d * Math.PI / 2;
                            double flightTime = turnDistance / config.getTurningSpeed();
                            Timber.d("lastPoint：" + "lat=" + lastPoint.getLat() + ", lng=" + lastPoint.getLng());
                            Timber.d("连接线" + "  time=" + (int) flightTime + "s, distance=" + FloatFormat.f1(turnDistance) + "m");
                            elapsed += flightTime;
                        }
                        double flightTime = calFlightTime(line, config);
                        Timber.d("参考线" + index + " time=" + (int) flightTime + "s");

                        double timeAfterFly = elapsed + flightTime;
                        if (timeAfterFly >= maxTime) {
                            Timber.d("飞不动了");
                            break;
                        }
                        lastPoint = addLine(route, index, line, swap, config.getFlightHeight());
                        elapsed = timeAfterFly;

                        // next line
                        swap = !swap;
                    }
                } else {
                    // Descending counterpart of the loop above, with the same lastIsLine1
                    // bookkeeping.
                    for (int index = start; index >= end; index--) {
                        RefLine line = land.getRefLine1().get(index);
                        // 是否为最后一条参考线
                        boolean lastLine = (index == end);
                        if (lastLine) {
                            lastIsLine1 = true;
                        } else {
                            lastIsLine1 = false;
                        }
                        // 无人机位置到第一条航线起点的飞行时间
                        // 如果是true则取最后一个值，否则取第一个值
                        if (!lineAdded) {
                            final int indexOfFirstPointOfLine = swap ? line.getPoints().size() - 1 : 0;
                            final RefPoint firstPoint = line.getPoints().get(indexOfFirstPointOfLine);
                            double d = getDistance(mUavLat, mUavLng, firstPoint.getLat(), firstPoint.getLng());
                            double min = calFlightTime(d, GOHOME_SPEED);
                            min += upTime;
                            Timber.d("起始距离=" + FloatFormat.f1(d) + "m, 耗时=" + (int) min + "s");

                            if (min > MAX_MINUTE_OF_ROUTE * 60) {
                                throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                            }
                            if (min >= maxTime) {
                                throw new RuntimeException(Res.INSTANCE.getString(R.string.surveymain_len_more_24));
                            }
                            elapsed += min;
                            lineAdded = true;
                        }

                        if (lastPoint != null) {
                            // 检查从上一条航线终点能否返航
                            double d = getDistance(mUavLat, mUavLng, lastPoint.getLat(), lastPoint.getLng());
                            double flightTime = calFlightTime(d, GOHOME_SPEED);
                            if (flightTime + downTime + elapsed >= maxTime) {
                                Timber.d("回不来");
                                break;
                            }
                        }

                        if (lastPoint != null && line.getPoints() != null && line.getPoints().size() > 1) {
                            // 计算拐弯时间
                            final RefPoint firstPointOfNextLine = line.getPoints().get(swap ? line.getPoints().size() - 1 : 0);
                            double d = getDistance(lastPoint.getLat(), lastPoint.getLng(), firstPointOfNextLine.getLat(), firstPointOfNextLine.getLng());
                            double turnDistance = d * Math.PI / 2;
                            double flightTime = turnDistance / config.getTurningSpeed();
                            Timber.d("lastPoint：" + "lat=" + lastPoint.getLat() + ", lng=" + lastPoint.getLng());
                            Timber.d("连接线" + "  time=" + (int) flightTime + "s, distance=" + FloatFormat.f1(turnDistance) + "m");
                            elapsed += flightTime;
                        }
                        double flightTime = calFlightTime(line, config);
                        Timber.d("参考线" + index + " time=" + (int) flightTime + "s");

                        double timeAfterFly = elapsed + flightTime;
                        // 累计时间加上本航线飞行时间达到最大时间，停止规划
                        if (timeAfterFly >= maxTime) {
                            Timber.d("飞不动了");
                            break;
                        }
                        lastPoint = addLine(route, index, line, swap, config.getFlightHeight());
                        elapsed = timeAfterFly;

                        // next line
                        swap = !swap;
                    }
                }
            }

            if (lastPoint == null) {
                lastPoint = new RefPoint(mUavLat, mUavLng);
            }

            // The second group is planned only when the end index reaches past the first group and
            // the first group was walked through to its end line, or skipped.
            if (lastIsLine1 && (mEndIndex > size - 1)) {
                elapsed = addReferenceLine2(route, mTaskLines2, elapsed);
            }
        }

        int wp_count = route.waypoints.size();
        // With fewer than two waypoints the route is marked NO_LINE and skips geometry fixes,
        // heading setup, the multispectral waypoint and the go-home time; est_time then holds only
        // the time planned so far.
        if (wp_count < 2) {
            route.build_status = Route.ROUTE_BUILD_STATUS.NO_LINE;
        } else {
            if (land.getPlaningType() == PlanningTypeEnum.INSPECT) {
                route.takePhotoMode = 131;
            } else if (land.getPlaningType() == PlanningTypeEnum.GRID) {
                int index = findTransferPointIndex(route.waypoints); // 两组参考线的衔接点，分段修正
                // No transfer flag, or the flag on the very last waypoint, means only one group
                // produced waypoints, so the whole list is fixed at once. Otherwise each group is
                // straightened on its own, because fixWayPoint takes its angle from the first two
                // waypoints of the list it gets.
                if ((index <= -1) || (index >= wp_count - 1)) {
                    fixWayPoint(route.waypoints);
                    fixWayPointType(route.waypoints, config.getTurningSpeed());
                } else {
                    // subList views write through, so the fixes land in route.waypoints; the
                    // transfer waypoint closes the first part.
                    fixWayPoint(route.waypoints.subList(0, index + 1));
                    fixWayPoint(route.waypoints.subList(index + 1, wp_count));
                    fixWayPointType(route.waypoints.subList(0, index + 1), config.getTurningSpeed());
                    fixWayPointType(route.waypoints.subList(index + 1, wp_count), config.getTurningSpeed());
                }
            } else {
                fixWayPoint(route.waypoints);
                fixWayPointType(route.waypoints, config.getTurningSpeed());
            }
            //初始自动进入航线高度
            route.waypoints.get(0).height_type = 1;
            //初始自动进入航线速度
            route.waypoints.get(0).speed = 10.0d;
            // 多光谱相机需要初始化时，首个航点低于80米则增加一个120米的初始化航点
            if (land.getProjectType() == ProjectTypeEnum.MULTISPECTRAL &&
                    (forceWarpfine || isWarpfine == 0) ){
                // The init waypoint is a clone of the first waypoint moved to the drone position
                // at 120 m. It is made only when the first waypoint is below 80 m, and it is
                // stored in multiCameraInitWaypoints, not inserted into route.waypoints.
                WayPoint wayPoint = route.waypoints.get(0);
                if(wayPoint.height < 80){
                    WayPoint multiCameraWayPoint = wayPoint.clone();
                    multiCameraWayPoint.ref_line = -1;
                    multiCameraWayPoint.height = 120;
                    multiCameraWayPoint.latitude = mUavLat;
                    multiCameraWayPoint.longitude = mUavLng;
                    multiCameraWayPoint.height_type = 1;
                    route.multiCameraInitWaypoints = multiCameraWayPoint;
                }
            }

            // 加上返航时间
            int lastindex = route.waypoints.size();
            // The last waypoint is retyped to 7. The return flight from it to the drone position,
            // at 10 m/s with 0.85 m/s² ramps, is added to elapsed along with the descent; e.g.
            // 1000 m gives about 117.6 s, plus 40 s for 60 m.
            if (lastindex > 0) {
                WayPoint wp = route.waypoints.get(lastindex - 1);
                wp.type = 7;
                double t = calTimeSpecialLine(mUavLat, mUavLng, wp, GOHOME_SPEED);
                t += downTime;
                elapsed += t;
                Timber.d("返航时间=" + t);
            }

        }

        Timber.d("总时间=" + elapsed);
        // est_time truncates the estimate to whole seconds.
        route.est_time = (int) elapsed;
        route.area_size = RouteUtil.computeAreaSize(route);
        Timber.d("final route rang: start:" + route.line_start + ", end:" + route.line_end);
        route.initProgress();

        if (route.waypoints != null && route.waypoints.size() > 0) {
            route.length = RouteUtil.getLength(route);
        }

        // checkRouteAngel runs on the fixed geometry; a failure only sets ANGLE_ERROR, and the
        // route is still returned.
        if (!checkRouteAngel(route)) {
            route.build_status = Route.ROUTE_BUILD_STATUS.ANGLE_ERROR;
        }
        return route;
    }

    /**
     * Returns the position of the first waypoint that addReferenceLine2 flagged as the transfer
     * point, or -1 when none is flagged.
     */
    private int findTransferPointIndex(List<WayPoint> waypoints) {
        final int size = waypoints.size();
        for (int i = 0; i < size; i++) {
            WayPoint wp = waypoints.get(i);
            if (wp.isTransferPoint()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a position to the nearest of four ends: A and B are the first and second points of the
     * first line, C and D those of the last line. Returns A for null or empty input. Ties go to
     * the last line and to the second point, because both comparisons are strict. Each end line
     * needs at least two points.
     */
    private static StartPointEnum findClosestPoint(LatLng latLng, List<RefLine> mTaskLines) {
        StartPointEnum point = StartPointEnum.A;
        if (latLng != null && mTaskLines != null && mTaskLines.size() > 0) {
            int size = mTaskLines.size();
            List<RefPoint> l1 = mTaskLines.get(0).getPoints();
            List<RefPoint> l2 = mTaskLines.get(size - 1).getPoints();

            final double l1_p1_dist_to_position = getDistance(latLng.getLatitude(), latLng.getLongitude(), l1.get(0).getLat(), l1.get(0).getLng());
            final double l1_p2_dist_to_position = getDistance(latLng.getLatitude(), latLng.getLongitude(), l1.get(1).getLat(), l1.get(1).getLng());
            final double l2_p1_dist_to_position = getDistance(latLng.getLatitude(), latLng.getLongitude(), l2.get(0).getLat(), l2.get(0).getLng());
            final double l2_p2_dist_to_position = getDistance(latLng.getLatitude(), latLng.getLongitude(), l2.get(1).getLat(), l2.get(1).getLng());

            double min_l1 = Math.min(l1_p1_dist_to_position, l1_p2_dist_to_position);
            double min_l2 = Math.min(l2_p1_dist_to_position, l2_p2_dist_to_position);

            if (min_l1 < min_l2) {
                if (l1_p1_dist_to_position < l1_p2_dist_to_position) {
                    point = StartPointEnum.A;
                } else {
                    point = StartPointEnum.B;
                }
            } else {
                if (l2_p1_dist_to_position < l2_p2_dist_to_position) {
                    point = StartPointEnum.C;
                } else {
                    point = StartPointEnum.D;
                }
            }

        }
        return point;
    }

    /**
     * 规划第二组参考线，返回累计飞行时间
     */
    private double addReferenceLine2(Route route, List<RefLine> referenceLine2, double elapsed) {

        // Converts global indices into second-group positions by subtracting the first group's
        // size. With 5 first-group lines, a start of 3 becomes 0 because it lies in the first
        // group, while a start of 6 becomes 1; an end of 7 becomes 2, clamped to the group's last
        // line.
        int size = mTaskLines.size();
        int start = mStartIndex <= size - 1 ? 0 : mStartIndex - size;
        int end = 0;
        if (mEndIndex > size - 1) {
            end = mEndIndex - size;
            if (end > referenceLine2.size() - 1) {
                end = referenceLine2.size() - 1;
            }
        }

        long maxTime = getMaxTime();

        XCameraConfig config = mLand.getConfig();

        // The approach is measured from the last planned waypoint, or from the drone when there
        // are none yet.
        WayPoint lastWp = new WayPoint(mUavLat, mUavLng);
        int waypointCount = route.waypoints.size();
        if (waypointCount > 0) {
            lastWp = route.waypoints.get(waypointCount - 1);
        }
        double downTime = config.getFlightHeight() / DOWN_SPEED;

        RefPoint lastPoint = null;

        if (lastWp != null && referenceLine2 != null && referenceLine2.size() > 0) {

            if (route.waypoints.size() > 0) {
                // Flags the join between groups so build can straighten the two groups separately.
                route.waypoints.get(route.waypoints.size() - 1).setTransferPoint(true);
            }

            boolean forward;
            // Direction is picked by proximity: whichever of the start and end lines has an
            // endpoint closer to lastWp is flown first, entered at that nearer endpoint; when the
            // end line wins, start and end are exchanged. Both lines need at least two points.
            List<RefPoint> l1 = referenceLine2.get(start).getPoints();
            List<RefPoint> l2 = referenceLine2.get(end).getPoints();

            final double l1_p1_dist_to_position = getDistance(lastWp.latitude, lastWp.longitude, l1.get(0).getLat(), l1.get(0).getLng());
            final double l1_p2_dist_to_position = getDistance(lastWp.latitude, lastWp.longitude, l1.get(1).getLat(), l1.get(1).getLng());
            final double l2_p1_dist_to_position = getDistance(lastWp.latitude, lastWp.longitude, l2.get(0).getLat(), l2.get(0).getLng());
            final double l2_p2_dist_to_position = getDistance(lastWp.latitude, lastWp.longitude, l2.get(1).getLat(), l2.get(1).getLng());

            double min_l1 = Math.min(l1_p1_dist_to_position, l1_p2_dist_to_position);
            double min_l2 = Math.min(l2_p1_dist_to_position, l2_p2_dist_to_position);

            if (min_l1 < min_l2) {
                //第一条线离起点最近,靠近第一个点代表正向
                if (l1_p1_dist_to_position < l1_p2_dist_to_position) {
                    forward = true;
                } else {
                    //反向
                    forward = false;
                }
            } else {
                //最后一条线离起点最近
                if (l2_p1_dist_to_position < l2_p2_dist_to_position) {
                    //正向
                    int temp = start;
                    start = end;
                    forward = true;
                    end = temp;
                } else {
                    //反向
                    int temp = start;
                    start = end;
                    forward = false;
                    end = temp;
                }
            }
            // forward here means entering at a line's first point, so swap is its negation; e.g.
            // if the nearest point is the second point of the end line, start and end are
            // exchanged and swap is true.
            boolean swap = !forward;

            Timber.d("line start end 2:" + start + "," + end);
            // Line positions are read from f, which is built from the possibly exchanged start and
            // end.
            For f = new For(start, end);
            Boolean firstPoint = false;
            while (f.next()) {
                // 参考线index
                int index = f.getPosition();
                RefLine line = referenceLine2.get(index);

                // The approach to the second group is timed at cruise speed mSpeed rather than
                // go-home speed, with no climb and no 25-minute cap; if the approach alone reaches
                // the budget, nothing is added.
                if (!firstPoint) {
                    // 上一个航点到第一条航线起点的飞行时间
                    // 如果是true则取最后一个值，否则取第一个值
                    final int fp = swap ? line.getPoints().size() - 1 : 0;
                    final double lat = line.getPoints().get(fp).getLat();
                    final double lng = line.getPoints().get(fp).getLng();
                    double d = getDistance(lastWp.latitude, lastWp.longitude, lat, lng);
                    double min = calFlightTime(d, mSpeed);
                    Timber.d("lat=" + lat + ", lng=" + lng);
                    Timber.d("起始距离=" + FloatFormat.f1(d) + "m, 耗时=" + (int) min + "s");

                    if (min >= maxTime) {
                        // 飞过去都完成不了，放弃了
                        return elapsed;
                    }
                    elapsed += min;
                    firstPoint = true;
                }

                // Return check matching build's: if going home from the last exit plus descent
                // would reach the budget, the method stops and returns the current elapsed.
                if (lastPoint != null) {
                    double tempElapsed = 0d;
                    double d = getDistance(mUavLat, mUavLng, lastPoint.getLat(), lastPoint.getLng());
                    double flyUavBack = calFlightTime(d, GOHOME_SPEED);
                    tempElapsed = flyUavBack + downTime;
                    tempElapsed = tempElapsed + elapsed;
                    if (tempElapsed >= maxTime) {
                        // 飞回去都完成不了，放弃了
                        return elapsed;
                    }
                }

                // 计算拐弯
                if (lastPoint != null && line.getPoints() != null && line.getPoints().size() > 1) {
                    final RefPoint point = line.getPoints().get(swap ? line.getPoints().size() - 1 : 0);
                    double d = getDistance(lastPoint.getLat(), lastPoint.getLng(), point.getLat(), point.getLng());
                    double turnDistance = d * Math.PI / 2;
                    double flightTime = turnDistance / config.getTurningSpeed();
                    Timber.d("lastPoint2：" + "lat=" + lastPoint.getLat() + ", lng=" + lastPoint.getLng());
                    Timber.d("连接线" + "  time=" + (int) flightTime + "s, distance=" + FloatFormat.f1(turnDistance) + "m");
                    elapsed += flightTime;
                }
                double flightTime = calFlightTime(line, config);
                Timber.d("参考线" + index + " time=" + (int) flightTime + "s");

                double timeAfterFly = elapsed + flightTime;
                if (timeAfterFly >= maxTime) {
                    Timber.d("飞不动了");
                    break;
                }
                // Waypoints of second-group lines are tagged by addLine2 with global line indices.
                lastPoint = addLine2(route, line, swap, start > end, config.getFlightHeight());
                elapsed = timeAfterFly;
                swap = !swap;
            }

        }

        return elapsed;
    }

    /**
     * Like addLine, but it finds the line index by locating the line in mTaskLines2 with indexOf
     * and adding the first group's size, e.g. position 2 after 5 first-group lines gives 7. This
     * index is stored as route.line_end and on each waypoint.
     */
    private RefPoint addLine2(Route route, RefLine line, boolean swap, boolean startGreaterThanEnd, double flightHeight) {
        List<RefPoint> list = line.getPoints();
        int size = line.getPoints().size();
        int line_end = mTaskLines2.indexOf(line) + mTaskLines.size();
        route.line_end = line_end;
        Timber.d("add line_end:" + route.line_end);

        if (!swap) {
            for (int i = 0; i < size; i++) {
                RefPoint point = list.get(i);
                addPoint(route, point, line_end, flightHeight);

            }
            return list.get(size - 1);
        } else {
            for (int i = size - 1; i >= 0; i--) {
                RefPoint point = list.get(i);
                addPoint(route, point, line_end, flightHeight);
            }
            return list.get(0);
        }
    }

    private void initLines(Land land) {
        // Lines are copied through clone(), so changes made while planning do not write back into
        // the land. mTaskLines2 stays null when the land has no first group.
        mTaskLines = new ArrayList<>();
        if (land.getRefLine1() == null) {
            return;
        }
        for (int i = 0; i < land.getRefLine1().size(); i++) {
            RefLine line = land.getRefLine1().get(i);
            mTaskLines.add(line.clone());
        }

        // If the land has a first group but no second one, mTaskLines2 ends as an empty list.
        mTaskLines2 = new ArrayList<>();
        if (land.getRefLine2() == null) {
            return;
        }
        for (int i = 0; i < land.getRefLine2().size(); i++) {
            RefLine line = land.getRefLine2().get(i);
            mTaskLines2.add(line.clone());
        }
    }

    /**
     * 获得最大飞行时间
     */
    public long getMaxTime() {
        return mMaxTime;
    }

    /**
     * 设置最大飞行时间
     */
    public RouteBuilderV2 setMaxTime(long maxTime) {
        this.mMaxTime = maxTime;
        return this;
    }

    /**
     * Distance between two lat/lng pairs from SphericalUtil; the logs and speeds treat it as
     * metres.
     */
    private static double getDistance(double lt1, double ln1, double lt2, double ln2) {
        LatLng p1 = new LatLng(lt1, ln1);
        LatLng p2 = new LatLng(lt2, ln2);
        return SphericalUtil.computeDistanceBetween(p1, p2);
    }

    /**
     * 以加速度ACCELERATION加速到目标速度 m/s2
     */
    private static double calFlightTime(double length, double maxSpeed) {
        double a = ACCELERATION;

        // Accelerating to maxSpeed at 1 m/s² takes v seconds over v²/2 metres, e.g. 10 s and 50 m
        // at 10 m/s; braking is given the same length and time.
        double lengthForAcc = 0.5 * maxSpeed * maxSpeed / a;
        double lengthForSlowDown = lengthForAcc;
        double timeForAcc = maxSpeed / a;
        double timeForSlowDown = timeForAcc;

        double time = 0;
        // Long legs: the distance minus one ramp length at full speed, plus both ramp times, e.g.
        // 1000 m at 10 m/s gives (1000 − 50) / 10 + 20 = 115 s. Short legs never reach maxSpeed
        // and take 2·√(length/a), e.g. 64 m gives 16 s, and 0 m gives 0.
        if (length > lengthForAcc + lengthForSlowDown) {
            time = (length - lengthForAcc) / maxSpeed + (timeForAcc + timeForSlowDown);
        } else {
            time = 2 * Math.sqrt(length / a);
        }
        return time;
    }

    /**
     * Time for a segment that starts and ends at turningSpeed and cruises at mSpeed in between,
     * with 1 m/s² ramps.
     */
    private double calTurningTime(double length, double turningSpeed) {
        double a = ACCELERATION;

        // Ramp length from turningSpeed up to mSpeed is Δv²/(2a) + turningSpeed·Δv/a; with mSpeed
        // 5 and turningSpeed 2 this is 4.5 + 6 = 10.5 m over 3 s.
        double lengthForAcc = 0.5 * (mSpeed - turningSpeed) * (mSpeed - turningSpeed) / a + turningSpeed * (mSpeed - turningSpeed) / a;
        double lengthForSlowDown = lengthForAcc;
        double timeForAcc = (mSpeed - turningSpeed) / a;
        double timeForSlowDown = timeForAcc;

        double time;
        // With the numbers above, 100 m gives 3 + 3 + (100 − 21) / 5 = 21.8 s. Shorter segments
        // peak at √(turningSpeed² + a·length) and ramp back down, so 16 m takes 2 · (√20 − 2) ≈
        // 4.94 s.
        if (length > lengthForAcc + lengthForSlowDown) {
            time = timeForAcc + timeForSlowDown + (length - lengthForAcc - lengthForSlowDown) / mSpeed;
        } else {
            time = 2 * (Math.sqrt(length * a + turningSpeed * turningSpeed) - turningSpeed) / a;
        }
        return time;
    }

    /**
     * Sums segment times along the line; fewer than two points costs 0, so a single-point line
     * adds nothing to elapsed.
     */
    private double calFlightTime(RefLine line, XCameraConfig config) {
        List<RefPoint> points = line.getPoints();
        int count = points.size();
        if (count < 2) {
            return 0;
        }

        double time = 0;
        for (int i = 1; i < count; i++) {
            RefPoint p1 = points.get(i - 1);
            RefPoint p2 = points.get(i);
            time += calTurningTime(SphericalUtil.computeDistanceBetween(new LatLng(p1.getLat(), p1.getLng()), new LatLng(p2.getLat(), p2.getLng())), config.getTurningSpeed());
        }
        return time;
    }

    /**
     * Appends the line's points as waypoints in stored order, or reversed when swap is true. Each
     * waypoint is tagged with the line index passed as line_end, which is also recorded as
     * route.line_end. Returns the last point added, the line's exit; the line needs at least one
     * point.
     */
    private RefPoint addLine(Route route, int line_end, RefLine line, boolean swap, double flightHeight) {
        List<RefPoint> list = line.getPoints();
        int size = line.getPoints().size();

        route.line_end = line_end;
        if (!swap) {
            for (int i = 0; i < size; i++) {
                RefPoint point = list.get(i);
                addPoint(route, point, line_end, flightHeight);

            }
            return list.get(size - 1);
        } else {
            for (int i = size - 1; i >= 0; i--) {
                RefPoint point = list.get(i);
                addPoint(route, point, line_end, flightHeight);
            }
            return list.get(0);
        }
    }

    /**
     * Creates one plain waypoint (type 1) at the given height and cruise speed. With sonar off the
     * height mode is 1; with sonar on it is HEIGHT_TYPE_2 above Route.DEM_HEIGHT and 0 at or below
     * it.
     */
    private void addPoint(Route route, RefPoint p, int line_end, double flightHeight) {
        WayPoint wp = new WayPoint();
        wp.route = route;
        wp.ref_line = line_end;
        wp.latitude = p.getLat();
        wp.longitude = p.getLng();
        wp.type = 1;
        wp.height = flightHeight;
        if (sonarEnabled) {
            if (flightHeight > Route.DEM_HEIGHT) {
                wp.height_type = WayPoint.HEIGHT_TYPE_2;
            } else {
                wp.height_type = 0;
            }
        } else {
            wp.height_type = 1;
        }
        Timber.d("height projectType:" + wp.height_type);

        wp.speed = mSpeed;
        wp.head_type = 1;
        wp.param0 = 1;
        route.waypoints.add(wp);
    }

    /**
     * Shifts every point of the given lines in place: first by mOffsetDistance along the heading
     * of the first line's first segment, then by mOffsetAngle along that heading plus 90 degrees.
     * Every line uses this one heading, whatever its own direction.
     */
    private void offsetRefLines(List<RefLine> allInsideLines, float mOffsetAngle, float mOffsetDistance) {

        if (allInsideLines == null) return;
        if (allInsideLines.size() == 0) return;
        // Nothing to do when both offsets are zero, or when the first line has fewer than two
        // points to take a heading from.
        if (mOffsetDistance == 0 && mOffsetAngle == 0) return;

        RefLine firstLine = allInsideLines.get(0);
        if (firstLine.getPoints() == null) return;
        if (firstLine.getPoints().size() < 2) return;

        RefPoint startPoint = firstLine.getPoints().get(0);
        RefPoint nextPoint = firstLine.getPoints().get(1);
        LatLng centerPoint = new LatLng(startPoint.getLat(), startPoint.getLng());
        LatLng end = new LatLng(nextPoint.getLat(), nextPoint.getLng());

        final double degree = SphericalUtil.computeHeading(centerPoint, end);

        for (RefLine line : allInsideLines) {

            for (int i = 0; i < line.getPoints().size(); i++) {
                RefPoint p = line.getPoints().get(i);
                // 先沿航线方向偏移，再沿垂直方向偏移
                ILatLng offset = SphericalUtil.computeOffset(
                        SphericalUtil.computeOffset(new LatLng(p.getLat(), p.getLng()), mOffsetDistance, degree),
                        mOffsetAngle, 90.0 + degree);

                p.setLat(offset.getLatitude());
                p.setLng(offset.getLongitude());
            }

        }
    }

    // 返航时间估算，加速度0.85m/s2
    double calTimeSpecialLine(double lt1, double ln1, WayPoint wp, double speed) {
        // Same profile as calFlightTime, but with 0.85 m/s² and the distance measured from lt1/ln1
        // to the waypoint. At 10 m/s a ramp is about 11.76 s and 58.8 m, so 1000 m gives (1000 −
        // 58.8) / 10 + 23.5 ≈ 117.6 s.
        double a = 0.85;
        double timeForAcc = speed / a;
        double timeForSlowDown = timeForAcc;
        double lengthForAcc = 0.5 * a * timeForAcc * timeForAcc;
        double lengthForSlowDown = lengthForAcc;

        double length = SphericalUtil.computeDistanceBetween(new LatLng(lt1, ln1), wp);

        double time = 0;
        if (length > lengthForAcc + lengthForSlowDown) {
            time = (length - lengthForAcc) / speed + (timeForAcc + timeForSlowDown);
        } else {
            time = Math.sqrt(length / a) * 2;
        }
        return time;
    }

    /**
     * Reads the cruise speed from the land's config at this call and keeps it in mSpeed.
     */
    public RouteBuilderV2 setLand(Land land) {
        this.mLand = land;
        this.mSpeed = land.getConfig().getSpeed();
        return this;
    }

    public RouteBuilderV2 setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;
        return this;
    }

    public RouteBuilderV2 setEndIndex(int endIndex) {
        this.mEndIndex = endIndex;
        return this;
    }

    /**
     * Sets the take-off and home point, which is also the origin for approach and return distance
     * estimates.
     */
    public RouteBuilderV2 setUavPosition(double lat, double lng) {
        mUavLat = lat;
        mUavLng = lng;
        return this;
    }

    /**
     * <pre>
     * 调整航点，使其刚好在参考线上。调整方法：旋转——对齐横坐标——逆向旋转
     * 1、旋转，所有线条变成垂直于x轴的平行线
     * 2、对齐x坐标，尾端点的x坐标与首端点的x坐标一致
     * 3、逆向旋转至原角度
     * </pre>
     */
    public static void fixWayPoint(final List<WayPoint> waypoints) {
        if (waypoints == null || waypoints.size() < 2) {
            return;
        }

        // 初始化地理投影对象（经纬度转平面坐标）
        SimpleProjection simpleProjection = new SimpleProjection(waypoints.get(0));

        // 求角度
        IPoint center = simpleProjection.GeoPoint2Point(waypoints.get(0));
        // The rotation angle comes from the first two waypoints, that is, the first line's
        // direction; it is applied to every pair, so the lines are taken to be parallel.
        IPoint second = simpleProjection.GeoPoint2Point(waypoints.get(1));
        final double angle = JtsUtils.getDegree(center.getX(), center.getY(), second.getX(), second.getY());
        Timber.d("route degree:" + angle);

        final int size = waypoints.size();
        // Holds the rotated coordinates in waypoint order. Pairs (0,1), (2,3) and so on fill it,
        // so a lone last waypoint of an odd-length list gets no entry.
        final Coordinate restoreCoords[] = new Coordinate[size];
        int ind = 0;

        // 第一条线之后的线段方向反转
        boolean switchDirection = false;
        // 一次处理两个点
        for (int i = 0; i < size - 1; i += 2) {
            IPoint sp = simpleProjection.GeoPoint2Point(waypoints.get(i));
            IPoint ep = simpleProjection.GeoPoint2Point(waypoints.get(i + 1));

            LineString line;

            // For pairs after the first, the line is built end-to-start and its coordinates are
            // read back in reverse below, so restoreCoords keeps waypoint order either way.
            if (switchDirection) {
                line = JtsUtils.createLine(new Coordinate(ep.getX(), ep.getY()), new Coordinate(sp.getX(), sp.getY()));
            } else {
                line = JtsUtils.createLine(new Coordinate(sp.getX(), sp.getY()), new Coordinate(ep.getX(), ep.getY()));
            }

            // 逆向旋转
            double rotateDegree = -angle;

            AffineTransformation affineTransformation = AffineTransformation.rotationInstance(Math.toRadians(rotateDegree));
            Coordinate[] ca = ((LineString) affineTransformation.transform(line)).getCoordinates();

            final int length = ca.length;

            if (switchDirection) {
                // 如果已切换方向，则逆序添加坐标
                for (int j = length - 1; j >= 0; j--) {
                    restoreCoords[ind++] = ca[j];
                }
            } else {
                // 否则正序添加坐标
                for (int j = 0; j < length; j++) {
                    restoreCoords[ind++] = ca[j];
                }
            }

            switchDirection = true;

        }

        // 对齐相邻航线端点的横坐标，中间两点的纵坐标取一致
        for (int i = 0; i + 3 < size; i += 2) {
            // Each step sees two neighbouring lines (c0,c1) and (c2,c3). Each line's exit takes
            // its entry's x. The exit of one line and the entry of the next get a common y: the
            // larger one when the line runs toward rising y, else the smaller; e.g. c0.y 0, c1.y
            // 100, c2.y 95 sets both to 100.
            Coordinate c0 = restoreCoords[i];
            Coordinate c1 = restoreCoords[i + 1];
            Coordinate c2 = restoreCoords[i + 2];
            Coordinate c3 = restoreCoords[i + 3];
            //调整X坐标
            c1.x = c0.x;
            c3.x = c2.x;
            //调整Y坐标，中间点
            double y = c0.y < c1.y ? Math.max(c1.y, c2.y) : Math.min(c1.y, c2.y);
            c1.y = y;
            c2.y = y;
        }

        // 将坐标队列转为线串
        LineString line = JtsUtils.sGeometryFactory.createLineString(restoreCoords);
        Timber.d("fixed:" + line.toString());

        // Rotating by +angle undoes the earlier −angle rotation, so only the aligned coordinates
        // differ from the input.
        double angle2 = angle;

        // 旋转回原角度
        AffineTransformation affineTransformation = AffineTransformation.rotationInstance(Math.toRadians(angle2));
        LineString restoreLine = (LineString) affineTransformation.transform(line);
        Timber.d("restoreLine:" + restoreLine.toString());

        Coordinate[] restoreCoords2 = restoreLine.getCoordinates();

        // Results are written back into the given WayPoint objects; with a subList view, this
        // updates the route's own list.
        for (int i = 0; i < size; i++) {
            Coordinate c = restoreCoords2[i];
            ILatLng g = simpleProjection.Point2GeoPoint(new Point(c.x, c.y));
            waypoints.get(i).setLatitude(g.getLatitude());
            waypoints.get(i).setLongitude(g.getLongitude());
        }

    }

    /**
     * Sets type, heading mode and speed by position: the first and last waypoints are type 1 and
     * the rest type 3.
     */
    private void fixWayPointType(List<WayPoint> waypoints, double speed) {
        final int size = waypoints.size();
        for (int i = 0; i < size; i++) {
            // 首尾航点为普通航点，其余航点类型为圆角
            if (i == 0 || i == size - 1) {
                waypoints.get(i).type = 1;
            } else {
                waypoints.get(i).type = 3;
            }
            // headType is 2 when the heading setting is enabled, else 1; only the second waypoint
            // gets it, plus the first and last when mWayPointHeadForward is set.
            int headType = !SettingHelper.INSTANCE.getHeadEnable() ? 1 : 2;

            int root_type = 1;

            waypoints.get(i).head_type = (i == 1) ? headType : root_type;

            if (mWayPointHeadForward) {
                if (i == 0 || i == (size - 1)) {
                    waypoints.get(i).head_type = headType;
                }
            }

            // 首点以外的偶数序号航点使用转弯速度
            if (i % 2 == 0 && i != 0) {
                // With two waypoints per line, the even positions from 2 on are line entries; e.g.
                // six waypoints give the turning speed to positions 2 and 4, while the others keep
                // mSpeed.
                waypoints.get(i).speed = speed;
            }
        }
    }

    public RouteBuilderV2 setWayPointHeadType(boolean head) {
        mWayPointHeadForward = head;
        return this;
    }

    /**
     * A value of 0, or forceWarpfine, lets build add the multispectral init waypoint.
     */
    public RouteBuilderV2 setWarpfine(int warpfine) {
        isWarpfine = warpfine;
        return this;
    }

    public RouteBuilderV2 setForceWarpfine(boolean warpfine) {
        forceWarpfine = warpfine;
        return this;
    }

    public RouteBuilderV2 setSonarEnabled(boolean enable) {
        sonarEnabled = enable;
        return this;
    }

    public RouteBuilderV2 setSonarLevel(int level) {
        sonarLevel = level;
        return this;
    }

    public RouteBuilderV2 setAvoid(boolean enable) {
        autoObstacleAvoid = enable;
        return this;
    }

    /**
     * Passes GRID routes and routes with fewer than three waypoints without checking. Otherwise
     * each consecutive triple is projected to a plane around the first waypoint, and the angle at
     * its middle point must be within 2 degrees of 90, e.g. 91.5 passes and 93 fails.
     */
    private boolean checkRouteAngel(Route route) {
        if (mLand.getPlaningType() == PlanningTypeEnum.GRID) {
            return true;
        }
        List<WayPoint> waypoints = route.waypoints;
        final int size = waypoints.size();
        if (size < 3) {
            return true;
        }
        SimpleProjection simpleProjection = new SimpleProjection(waypoints.get(0));
        for (int i = 0; i < size - 2; i++) {
            IPoint sp2 = simpleProjection.GeoPoint2Point(waypoints.get(i));
            IPoint sp3 = simpleProjection.GeoPoint2Point(waypoints.get(i + 1));
            IPoint sp4 = simpleProjection.GeoPoint2Point(waypoints.get(i + 2));
            Coordinate p2 = new Coordinate(sp2.getX(), sp2.getY());
            Coordinate p3 = new Coordinate(sp3.getX(), sp3.getY());
            Coordinate p4 = new Coordinate(sp4.getX(), sp4.getY());
            // Angle.angleBetween gives the unsigned angle at p3 in radians between 0 and π, so
            // left and right turns are judged alike.
            double angle = Angle.toDegrees(Angle.angleBetween(p2, p3, p4));
            Timber.d("angle " + i + " :" + angle);
            double error = Math.abs(angle - 90);
            if (error > 2) {
                Timber.d(i + ": ***********" + error + "**********");
            }
            if (error > 2) {
                return false;
            }
        }
        return true;
    }
}
