package cz.dratemex.ihcmarf.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.database.ElanDao;
import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.device.Device2;
import app.device.UsageRecord;
import app.device.UtilityData;
import app.network.DownloadActualTask;
import app.network.DownloadTask;
import app.network.PriceDownloadTask;
import app.network.PriceSaveTask;
import app.network.PriceUploadTask;
import app.network.ProtocolCleanupTask;
import app.network.RepeatHistoryTask;
import app.network.ToastRunnable;
import app.network.WholeHistoryDownloadTask;
import app.util.Preferences;
import cz.dratemex.ihcmarf.common.Application;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binary UDP protocol of the energy meter (RFPM).
 * <p>
 * Request frame:  'I' 'M', command, sequence (2), authorization token (8), payload length (2), payload, CRC-32 (4).
 * Reply frame:    'I' 'M', command | 0x80, sequence (2), status, payload length (2), payload, CRC-32 (4).
 * Numbers are big-endian, the CRC-32 covers every byte before it.
 */
public class BinaryUdpProtocol extends Service {

    public enum CommandType {
        getUnitInfo,
        getRfpmAll,
        getRfpmYearHistory,
        getPrices,
        setPrices,
        setRfpmValues,
        stopService
    }

    static final int CMD_UNIT_INFO = 0x01;
    static final int CMD_PROTOCOL = 0x02;
    static final int CMD_STATE = 0x03;
    static final int CMD_CU_CONFIG = 0x04;
    static final int CMD_AUTHORIZE = 0x05;
    static final int CMD_GET_VALUES = 0x06;
    static final int CMD_SET_VALUES = 0x07;
    static final int CMD_HISTORY = 0x08;
    static final int CMD_FILE_READ = 0x09;
    static final int CMD_FILE_WRITE = 0x0A;

    static final int STATUS_OK = 0;
    static final int STATUS_UNAUTHORIZED = 1;
    static final int STATUS_NO_DATA = 2;

    static final int PROTOCOL_VERSION = 1;
    static final int FILE_BLOCK_SIZE = 512;
    static final int TIMEOUT = 3000;
    static final int ATTEMPTS = 3;

    private Device2 device;
    private byte[] authToken = new byte[8];
    private boolean error = false;
    private boolean noData = false;
    private boolean stopRequested = false;
    private int sequence = 0;
    private int lastStatus = STATUS_OK;
    private List<Float> weekDays = new ArrayList<>();
    private List<byte[]> historyBlocks = new ArrayList<>();
    private List<byte[]> priceBlocks = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommandType type = intent != null ? (CommandType) intent.getSerializableExtra("IMM_COMM_TYPE") : null;
        if (type == null) {
            return START_NOT_STICKY;
        }
        if (type == CommandType.stopService) {
            stopRequested = true;
            stopSelf();
            return START_NOT_STICKY;
        }
        if (type == CommandType.getUnitInfo && intent.hasExtra("rfpmIP")) {
            device = ElanDao.getRfpmByIpPort(intent.getStringExtra("rfpmIP"), intent.getIntExtra("rfpmPort", 9999));
        } else {
            device = ElanDao.getSelectedRfpm();
        }
        if (device == null) {
            return START_NOT_STICKY;
        }
        switch (type) {
            case getUnitInfo:
                new ProtocolCleanupTask(this).execute();
                break;
            case getRfpmAll:
                new DownloadTask(this).execute();
                break;
            case getRfpmYearHistory:
                // the whole history while no history download has held the lock yet, then the actual values with the month and the day
                if (Application.timestampMillis == 0) {
                    new WholeHistoryDownloadTask(this).execute();
                } else {
                    new DownloadActualTask(this, true).execute();
                }
                break;
            case getPrices:
                new PriceDownloadTask(this).execute();
                break;
            case setPrices:
                new PriceUploadTask(this).execute();
                break;
            case setRfpmValues:
                sendBroadcast(new Intent(getPackageName() + "save_offset_start"));
                new PriceSaveTask(this).execute();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    // ---- accessors used by the tasks ----

    public static Device2 getDevice(BinaryUdpProtocol protocol) {
        return protocol.device;
    }

    public static void setDevice(BinaryUdpProtocol protocol, Device2 device) {
        protocol.device = device;
    }

    public static byte[] getAuthToken(BinaryUdpProtocol protocol) {
        return protocol.authToken;
    }

    public static void setAuthToken(BinaryUdpProtocol protocol, byte[] authToken) {
        protocol.authToken = authToken;
    }

    public static boolean isError(BinaryUdpProtocol protocol) {
        return protocol.error;
    }

    public static void setError(BinaryUdpProtocol protocol, boolean error) {
        protocol.error = error;
    }

    public static boolean isNoData(BinaryUdpProtocol protocol) {
        return protocol.noData;
    }

    public static void setNoData(BinaryUdpProtocol protocol, boolean noData) {
        protocol.noData = noData;
    }

    public static boolean isStopRequested(BinaryUdpProtocol protocol) {
        return protocol.stopRequested;
    }

    public static void setStopRequested(BinaryUdpProtocol protocol, boolean stopRequested) {
        protocol.stopRequested = stopRequested;
    }

    public static List<Float> getWeekDays(BinaryUdpProtocol protocol) {
        return protocol.weekDays;
    }

    public static List<byte[]> getHistoryBlocks(BinaryUdpProtocol protocol) {
        return protocol.historyBlocks;
    }

    public static List<byte[]> getPriceBlocks(BinaryUdpProtocol protocol) {
        return protocol.priceBlocks;
    }

    public static void showMessageFor(BinaryUdpProtocol protocol, String message) {
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(protocol, message));
    }

    public static void startSetDevicesFor(BinaryUdpProtocol protocol, boolean fullRefresh) {
        new RepeatHistoryTask(protocol, fullRefresh).execute();
    }

    // ---- unit information ----

    public static void getUnitInfoResult(BinaryUdpProtocol protocol) {
        JSONObject info = protocol.requestJson(CMD_UNIT_INFO, null);
        if (info == null) {
            // a meter that gives no unit information leaves no error for the next task: the tasks that need it fail on their own requests
            protocol.error = false;
            return;
        }
        protocol.device.mac = info.optString("mac", protocol.device.mac);
        protocol.device.version = info.optString("fw", protocol.device.version);
        protocol.device.deviceType = info.optInt("hw", protocol.device.deviceType);
        ElanDao.save(protocol.device);
    }

    public static void getProtocolResult(BinaryUdpProtocol protocol) {
        JSONObject info = protocol.requestJson(CMD_PROTOCOL, null);
        if (info != null && info.optInt("version") < PROTOCOL_VERSION) {
            protocol.error = true;
        }
    }

    public static void getStateResult(BinaryUdpProtocol protocol) {
        JSONObject state = protocol.requestJson(CMD_STATE, null);
        if (state == null) {
            return;
        }
        protocol.device.serialNumber = state.optString("time");
        protocol.device.timeoutSeconds = state.optInt("timezone");
    }

    public static void getCuConfigResult(BinaryUdpProtocol protocol) {
        JSONObject config = protocol.requestJson(CMD_CU_CONFIG, null);
        if (config == null) {
            return;
        }
        protocol.device.description = config.optString("type", protocol.device.description);
    }

    // ---- authorization ----

    public static void requestAuthorizationToken(BinaryUdpProtocol protocol) {
        String password = protocol.device.firmwareVersion == null ? "" : protocol.device.firmwareVersion;
        byte[] token = protocol.request(CMD_AUTHORIZE, password.getBytes(Charset.forName("UTF-8")));
        if (token == null || token.length != 8) {
            protocol.error = true;
            return;
        }
        StringBuilder state = new StringBuilder();
        for (byte b : token) {
            if (state.length() > 0) {
                state.append(' ');
            }
            state.append(b);
        }
        protocol.device.rawState = state.toString();
        protocol.device.lastUpdate = Calendar.getInstance().getTimeInMillis();
        protocol.authToken = token;
        ElanDao.save(protocol.device);
    }

    public static boolean checkAuthorization(BinaryUdpProtocol protocol) {
        if (protocol.device.lastUpdate + 60000 < Calendar.getInstance().getTimeInMillis()
                || TextUtils.isEmpty(protocol.device.rawState) || !protocol.device.hasRawState()) {
            requestAuthorizationToken(protocol);
        }
        return !TextUtils.isEmpty(protocol.device.rawState) && protocol.device.hasRawState();
    }

    // ---- actual values and offsets ----

    public static void getActualValuesFor(BinaryUdpProtocol protocol, UtilityData[] utilities, boolean offsets) {
        JSONObject reply = protocol.requestJson(CMD_GET_VALUES, protocol.valuesRequest(utilities, offsets, false));
        if (reply == null) {
            return;
        }
        JSONArray values = reply.optJSONArray("values");
        if (values == null) {
            return;
        }
        for (int i = 0; i < utilities.length && i < values.length(); i++) {
            if (offsets) {
                utilities[i].offset = values.optDouble(i, utilities[i].offset);
            } else {
                utilities[i].totalAmount = String.valueOf(values.optDouble(i));
            }
            EnergyDeviceTable.updateOffsetAndActual(utilities[i]);
        }
    }

    public static void setActualValuesFor(BinaryUdpProtocol protocol, UtilityData[] utilities, boolean offsets) {
        if (protocol.request(CMD_SET_VALUES, protocol.valuesRequest(utilities, offsets, true)) == null) {
            protocol.error = true;
        }
    }

    // ---- history ----

    /**
     * Downloads one history export of a unit: a whole year (daily values), a month (daily values)
     * or a day (hourly values). which: 0 the day itself, 1 the day before, 2 the day after.
     */
    public static void getHistoryFileExportFor(BinaryUdpProtocol protocol, UtilityData utility, int second, int minute, int hour,
                                               int day, int month, int year, boolean days, int which, boolean wholeYear) {
        String period = wholeYear ? "year" : days ? "month" : "day";
        JSONObject request = new JSONObject();
        try {
            request.put("unit", utility.unitName);
            request.put("period", period);
            request.put("year", year);
            request.put("month", month);
            request.put("day", day);
            request.put("hour", hour);
            request.put("minute", minute);
            request.put("second", second);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject reply = protocol.requestJson(CMD_HISTORY, request.toString().getBytes(Charset.forName("UTF-8")));
        JSONArray values = reply == null ? null : reply.optJSONArray("values");
        if (values == null) {
            protocol.noData = true;
            return;
        }
        Calendar now = Calendar.getInstance(Locale.getDefault());
        if (wholeYear) {
            boolean current = year == now.get(Calendar.YEAR);
            List<Float> target = current ? utility.dailyValues : utility.dailyTotals;
            Calendar date = Calendar.getInstance(Locale.getDefault());
            date.clear();
            date.set(year, Calendar.JANUARY, 1);
            for (int i = 0; i < values.length() && i < target.size(); i++) {
                float value = (float) values.optDouble(i, 0);
                target.set(i, value);
                if (current) {
                    int m = date.get(Calendar.MONTH);
                    utility.monthlyDailyValues.get(m)[date.get(Calendar.DAY_OF_MONTH) - 1] = value;
                    protocol.addWeekDay(utility, date, now, value);
                }
                date.add(Calendar.DAY_OF_YEAR, 1);
            }
            if (current) {
                for (int m = 0; m < 12; m++) {
                    utility.monthlyValues[m] = sum(utility.monthlyDailyValues.get(m));
                }
            }
        } else if (days) {
            float[] monthValues = utility.monthlyDailyValues.get(month - 1);
            Calendar date = Calendar.getInstance(Locale.getDefault());
            date.clear();
            date.set(year, month - 1, 1);
            for (int i = 0; i < values.length() && i < monthValues.length; i++) {
                float value = (float) values.optDouble(i, 0);
                monthValues[i] = value;
                if (year == now.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) <= utility.dailyValues.size()) {
                    utility.dailyValues.set(date.get(Calendar.DAY_OF_YEAR) - 1, value);
                    protocol.addWeekDay(utility, date, now, value);
                }
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
            utility.monthlyValues[month - 1] = sum(monthValues);
        } else {
            float[] hours = which == 0 ? utility.hourlyValues : utility.hourlyCosts;
            for (int i = 0; i < values.length() && i < hours.length; i++) {
                hours[i] = (float) values.optDouble(i, 0);
            }
        }
        EnergyDeviceTable.save(utility);
    }

    public static void recalculateHistoryPricesFor(BinaryUdpProtocol protocol, UtilityData utility) {
        double price = protocol.priceOf(utility) / utility.multiplier;
        for (int i = 0; i < utility.hourlyValues.length; i++) {
            utility.hourlyPrevious[i] = (float) (utility.hourlyValues[i] * price);
        }
        for (int i = 0; i < utility.dailyValues.size(); i++) {
            utility.dailyCosts.set(i, (float) (utility.dailyValues.get(i) * price));
        }
        for (int i = 0; i < utility.dailyTotals.size(); i++) {
            utility.dailyAverages.set(i, (float) (utility.dailyTotals.get(i) * price));
        }
        for (int i = 0; i < utility.weeklyValues.length; i++) {
            utility.weeklyCosts[i] = (float) (utility.weeklyValues[i] * price);
        }
        for (int m = 0; m < 12; m++) {
            float[] values = utility.monthlyDailyValues.get(m);
            float[] costs = utility.monthlyDailyCosts.get(m);
            for (int d = 0; d < values.length; d++) {
                costs[d] = (float) (values[d] * price);
            }
            utility.monthlyCosts[m] = (float) (utility.monthlyValues[m] * price);
        }
        prepareActualValuesFor(protocol, utility);
    }

    /**
     * Totals of a unit from its history, as the overview reads them: consumption of today, yesterday, this week,
     * last week, this month, last month, this year and last year (0-7), then their costs (8-15).
     */
    public static void prepareActualValuesFor(BinaryUdpProtocol protocol, UtilityData utility) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        int dayOfYear = now.get(Calendar.DAY_OF_YEAR) - 1;
        int month = now.get(Calendar.MONTH);
        int monday = dayOfYear - (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        utility.yearlyCosts[0] = sum(utility.hourlyValues);
        utility.yearlyCosts[8] = sum(utility.hourlyPrevious);
        utility.yearlyCosts[1] = dayOfYear > 0 ? utility.dailyValues.get(dayOfYear - 1) : 0;
        utility.yearlyCosts[9] = dayOfYear > 0 ? utility.dailyCosts.get(dayOfYear - 1) : 0;
        utility.yearlyCosts[2] = sum(utility.weeklyValues);
        utility.yearlyCosts[10] = sum(utility.weeklyCosts);
        utility.yearlyCosts[3] = 0;
        utility.yearlyCosts[11] = 0;
        for (int day = Math.max(0, monday - 7); day < monday; day++) {
            utility.yearlyCosts[3] += utility.dailyValues.get(day);
            utility.yearlyCosts[11] += utility.dailyCosts.get(day);
        }
        utility.yearlyCosts[4] = utility.monthlyValues[month];
        utility.yearlyCosts[12] = utility.monthlyCosts[month];
        utility.yearlyCosts[5] = month > 0 ? utility.monthlyValues[month - 1] : 0;
        utility.yearlyCosts[13] = month > 0 ? utility.monthlyCosts[month - 1] : 0;
        utility.yearlyCosts[6] = sum(utility.monthlyValues);
        utility.yearlyCosts[14] = sum(utility.monthlyCosts);
        utility.yearlyCosts[7] = 0;
        utility.yearlyCosts[15] = 0;
        for (int day = 0; day < utility.dailyTotals.size(); day++) {
            utility.yearlyCosts[7] += utility.dailyTotals.get(day);
            utility.yearlyCosts[15] += utility.dailyAverages.get(day);
        }
        for (int i = 0; i < 8; i++) {
            utility.yearlyCosts[i] /= utility.multiplier;
        }
        EnergyDeviceTable.save(utility);
    }

    // ---- files ----

    public static boolean getFileExportResult(BinaryUdpProtocol protocol) {
        return protocol.readFile("export.imm", "idm", protocol.historyBlocks);
    }

    public static boolean getFilePriceResult(BinaryUdpProtocol protocol) {
        return protocol.readFile("price.imm", "idm", protocol.priceBlocks);
    }

    public static boolean setFileRequestFor(BinaryUdpProtocol protocol, byte[] data, String name, String directory) {
        int count = Math.max(1, (data.length + FILE_BLOCK_SIZE - 1) / FILE_BLOCK_SIZE);
        for (int block = 0; block < count; block++) {
            byte[] chunk = Arrays.copyOfRange(data, block * FILE_BLOCK_SIZE, Math.min(data.length, (block + 1) * FILE_BLOCK_SIZE));
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(block >> 8);
            payload.write(block);
            payload.write(count >> 8);
            payload.write(count);
            writeName(payload, name);
            writeName(payload, directory);
            payload.write(chunk, 0, chunk.length);
            if (protocol.request(CMD_FILE_WRITE, payload.toByteArray()) == null) {
                protocol.error = true;
                return false;
            }
        }
        return true;
    }

    /** The file's content without its CRC-32, or null when the CRC does not match. */
    public byte[] parseDeviceType(List<byte[]> blocks) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] block : blocks) {
            file.write(block, 0, block.length);
        }
        byte[] data = file.toByteArray();
        if (data.length < 8) {
            return null;
        }
        byte[] content = Arrays.copyOfRange(data, 0, data.length - 4);
        if (!Arrays.equals(crc32(content), Arrays.copyOfRange(data, data.length - 4, data.length))) {
            return null;
        }
        return content;
    }

    /** Unit list of the meter: file type 1, a JSON object with "units". */
    public static boolean parseExportFile(BinaryUdpProtocol protocol, byte[] content) {
        JSONObject json = fileJson(content, 1);
        JSONArray units = json == null ? null : json.optJSONArray("units");
        if (units == null) {
            return false;
        }
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.optJSONObject(i);
            if (unit == null) {
                continue;
            }
            String name = unit.optString("name");
            String uniqueId = protocol.device.mac + "_" + name;
            UtilityData utility = EnergyDeviceTable.getByUniqueId(uniqueId);
            if (utility == null) {
                utility = new UtilityData();
                utility.startDate = uniqueId;
                utility.unitName = name;
                utility.periodLabel = name;
                utility.type = UtilityData.UtilityType.fromLabel(unit.optString("type"));
                utility.enabled = name.endsWith("_FORW_ACTIVE_ENERGY");
            }
            utility.title = unit.optString("meter");
            utility.meterNumber = unit.optString("unit");
            utility.endDate = unit.optString("unitType");
            utility.multiplier = unit.optDouble("divider", 1.0);
            utility.rawHeader = hexToBytes(unit.optString("offsetId", "00000000"));
            EnergyDeviceTable.save(utility);
        }
        return true;
    }

    /** Price file: file type 3, the JSON object of {@link #getSettingsJson(BinaryUdpProtocol)}. */
    public static boolean parsePriceFile(BinaryUdpProtocol protocol, byte[] content) {
        JSONObject json = fileJson(content, 3);
        JSONArray prices = json == null ? null : json.optJSONArray("prices");
        if (prices == null) {
            return false;
        }
        EnergyPriceTable.deleteAll();
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.optJSONObject(i);
            if (price == null) {
                continue;
            }
            UsageRecord record = new UsageRecord();
            record.utilityType = UtilityData.UtilityType.values()[price.optInt("type")];
            record.startTime = price.optLong("from");
            record.endTime = price.optLong("to");
            record.energy = price.optDouble("price", 0);
            record.cost = price.optDouble("t1", 0);
            record.peakEnergy = price.optDouble("t2", 0);
            record.offPeakEnergy = price.optDouble("t3", 0);
            record.peakCost = price.optDouble("t4", 0);
            record.offPeakCost = price.optDouble("cold", 0);
            record.minimum = price.optDouble("hot", 0);
            record.maximum = price.optDouble("gas", 0);
            record.average = price.optDouble("default", 0);
            record.jsonData = price.optJSONArray("prices");
            record.labels = strings(price.optJSONArray("devices"));
            record.dayLabels = strings(price.optJSONArray("devicesT1"));
            record.monthLabels = strings(price.optJSONArray("devicesT2"));
            record.yearLabels = strings(price.optJSONArray("devicesT3"));
            record.hourLabels = strings(price.optJSONArray("devicesT4"));
            EnergyPriceTable.saveEnergyPrice(record);
        }
        if (json.has("currency")) {
            Preferences.INSTANCE.writeString("currency", json.optString("currency"));
        }
        return true;
    }

    public static JSONObject getSettingsJson(BinaryUdpProtocol protocol) throws JSONException {
        JSONArray prices = new JSONArray();
        for (UsageRecord record : EnergyPriceTable.getAllEnergyPrices()) {
            JSONObject price = new JSONObject();
            price.put("type", record.utilityType.ordinal());
            price.put("from", record.startTime);
            price.put("to", record.endTime);
            price.put("price", record.energy);
            price.put("t1", record.cost);
            price.put("t2", record.peakEnergy);
            price.put("t3", record.offPeakEnergy);
            price.put("t4", record.peakCost);
            price.put("cold", record.offPeakCost);
            price.put("hot", record.minimum);
            price.put("gas", record.maximum);
            price.put("default", record.average);
            price.put("prices", record.jsonData == null ? new JSONArray() : record.jsonData);
            price.put("devices", jsonArray(record.labels));
            price.put("devicesT1", jsonArray(record.dayLabels));
            price.put("devicesT2", jsonArray(record.monthLabels));
            price.put("devicesT3", jsonArray(record.yearLabels));
            price.put("devicesT4", jsonArray(record.hourLabels));
            prices.put(price);
        }
        JSONObject settings = new JSONObject();
        settings.put("currency", Preferences.INSTANCE.readString("currency"));
        settings.put("prices", prices);
        return settings;
    }

    public static byte[] intToBytesFor(BinaryUdpProtocol protocol, int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        long value = crc.getValue();
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public String bytesToLatin1(byte[] data) {
        return new String(data, Charset.forName("ISO-8859-1"));
    }

    public String toHex(String data) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            hex.append(String.format("%02X ", (int) data.charAt(i) & 0xff));
        }
        return hex.toString().trim();
    }

    // ---- transport ----

    /** Sends one request frame and returns the reply's payload, or null (error set) when none came. */
    byte[] request(int command, byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }
        sequence = (sequence + 1) & 0xffff;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('I');
        frame.write('M');
        frame.write(command);
        frame.write(sequence >> 8);
        frame.write(sequence);
        byte[] token = authToken != null && authToken.length == 8 ? authToken : new byte[8];
        frame.write(token, 0, 8);
        frame.write(payload.length >> 8);
        frame.write(payload.length);
        frame.write(payload, 0, payload.length);
        byte[] body = frame.toByteArray();
        byte[] crc = crc32(body);
        frame.write(crc, 0, 4);
        byte[] out = frame.toByteArray();

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT);
            InetAddress address = InetAddress.getByName(device.ip);
            byte[] buffer = new byte[65507];
            for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
                socket.send(new DatagramPacket(out, out.length, address, device.port));
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        byte[] reply = parseReply(Arrays.copyOf(buffer, packet.getLength()), command);
                        if (reply != null) {
                            return reply;
                        }
                        if (lastStatus != STATUS_OK) {
                            return null;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    Log.d("IMM", "timeout, command " + command);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        error = true;
        return null;
    }

    /** Payload of a valid reply to the current request; null for a foreign or failed one. */
    byte[] parseReply(byte[] reply, int command) {
        lastStatus = STATUS_OK;
        if (reply.length < 12 || reply[0] != 'I' || reply[1] != 'M' || (reply[2] & 0xff) != (command | 0x80)
                || (((reply[3] & 0xff) << 8) | (reply[4] & 0xff)) != sequence) {
            return null;
        }
        int length = ((reply[6] & 0xff) << 8) | (reply[7] & 0xff);
        if (reply.length != 8 + length + 4
                || !Arrays.equals(crc32(Arrays.copyOf(reply, 8 + length)), Arrays.copyOfRange(reply, 8 + length, 12 + length))) {
            return null;
        }
        lastStatus = reply[5] & 0xff;
        if (lastStatus == STATUS_UNAUTHORIZED) {
            device.lastUpdate = 0;
            error = true;
            return null;
        }
        if (lastStatus == STATUS_NO_DATA) {
            noData = true;
            return null;
        }
        if (lastStatus != STATUS_OK) {
            error = true;
            return null;
        }
        return Arrays.copyOfRange(reply, 8, 8 + length);
    }

    JSONObject requestJson(int command, byte[] payload) {
        byte[] reply = request(command, payload);
        if (reply == null) {
            return null;
        }
        try {
            return new JSONObject(new String(reply, Charset.forName("UTF-8")));
        } catch (JSONException e) {
            error = true;
            return null;
        }
    }

    byte[] valuesRequest(UtilityData[] utilities, boolean offsets, boolean withValues) {
        JSONObject request = new JSONObject();
        JSONArray ids = new JSONArray();
        JSONArray values = new JSONArray();
        try {
            for (UtilityData utility : utilities) {
                ids.put(offsets ? bytesToHex(utility.rawHeader) : utility.unitName);
                if (withValues) {
                    values.put(offsets ? utility.offset : Double.parseDouble(utility.totalAmount));
                }
            }
            request.put(offsets ? "offsets" : "units", ids);
            if (withValues) {
                request.put("values", values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request.toString().getBytes(Charset.forName("UTF-8"));
    }

    boolean readFile(String name, String directory, List<byte[]> blocks) {
        blocks.clear();
        int count = 1;
        for (int block = 0; block < count; block++) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(block >> 8);
            payload.write(block);
            writeName(payload, name);
            writeName(payload, directory);
            byte[] reply = request(CMD_FILE_READ, payload.toByteArray());
            if (reply == null || reply.length < 4 || (((reply[0] & 0xff) << 8) | (reply[1] & 0xff)) != block) {
                blocks.clear();
                // a file not read is told by the result alone: the callers' "not read" branches do not clear the flag
                error = false;
                return false;
            }
            count = ((reply[2] & 0xff) << 8) | (reply[3] & 0xff);
            blocks.add(Arrays.copyOfRange(reply, 4, reply.length));
        }
        return true;
    }

    void addWeekDay(UtilityData utility, Calendar date, Calendar now, float value) {
        int monday = now.get(Calendar.DAY_OF_YEAR) - (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) >= monday
                && !date.after(now)) {
            int index = (date.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            utility.weeklyValues[index] = value;
            weekDays.add(value);
        }
    }

    /** The price dialog's default price of the unit's type; an electricity unit (T1_... to T4_...) takes its tariff's. */
    double priceOf(UtilityData utility) {
        if (utility.type != null) {
            UtilityData.UtilityType type = utility.type == UtilityData.UtilityType.electricity && utility.unitName.matches("T[1-4]_.*")
                    ? UtilityData.UtilityType.valueOf(utility.unitName.substring(0, 2)) : utility.type;
            for (UsageRecord record : EnergyPriceTable.getAllByType(type)) {
                if (type != utility.type || record.labels != null && Arrays.asList(record.labels).contains(utility.startDate)) {
                    return record.average;
                }
            }
        }
        return utility.rate > 0 ? utility.rate : 0;
    }

    static JSONObject fileJson(byte[] content, int type) {
        if (content == null || content.length < 4
                || (((content[0] & 0xff) << 24) | ((content[1] & 0xff) << 16) | ((content[2] & 0xff) << 8) | (content[3] & 0xff)) != type) {
            return null;
        }
        try {
            return new JSONObject(new String(content, 4, content.length - 4, Charset.forName("UTF-8")));
        } catch (JSONException e) {
            return null;
        }
    }

    static void writeName(ByteArrayOutputStream out, String name) {
        byte[] bytes = name.getBytes(Charset.forName("UTF-8"));
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    static float sum(float[] values) {
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }

    static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    static JSONArray jsonArray(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }
}
