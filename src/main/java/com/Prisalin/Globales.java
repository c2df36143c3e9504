/*
 * Keeps the app's process-wide state in static fields behind static getters and setters, so any
 * screen or service reads what another one last wrote. The state covers the signed-in user, the
 * chosen vehicle and circuit (finish line and sector arrays), lap and sector times, option flags
 * and the latest GPS speed. Static helpers compute bearing and distance between coordinates,
 * format lap times, build the login URL, delete directories recursively and check Bluetooth
 * pairing. Nothing is reset except by calling a setter, and only a few accessors are synchronized
 * on the class lock.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.Prisalin.util.CardanLinearAcceleration;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class Globales {
	/**
	 * Arranco starts true and Debug starts false until a setter changes them.
	 */
	private static boolean Debug, Arranco= true;
	public static int Orientacion=0;
	private static int VERSION=0;
	private static String  usuario = null, contraseña = null,dialigo="";
	/**
	 * id_usuario and idioma start at -1 rather than 0, which separates "not yet set" from any real
	 * id or language index.
	 */
	private static int Sesion, id_usuario = -1, id_vehiculo, Tipo_Veh, idioma = -1,
			posit = 0, Sesion_Sesion = 0, Privacidad, Gmt , Tipo_Vuelta_Tiempo,api,
			O_Solo = 0, O_Online = 0,O_Unidad = 0,O_Bloqueo = 0,O_Brillo=0,TIEMPO_ESPERA,
			tipo_cir,Comparacion_Tiempos,Activo,Comprobante;
	
	private static long setup = 0, tiempoResta,RestaGPS = 0,UT = 0;
	private static String name_Circuito, NombreVeh;
	/**
	 * Seconds per hour, for converting between per-second and per-hour values.
	 */
	public final static int HOUR_MULTIPLIER = 3600;
	private static double Precision = 0, Vel = 0,mCirLong;
	private static double[] Meta = new double[5],Sector1 = new double[5],
			Sector2 = new double[5],Sector3 = new double[5],XYZ= {0,0,0};
	
	/**
	 * Index 0 turns meters into kilometers (1 m = 0.001 km) and index 1 turns meters into miles.
	 */
	public static final double[] UNIT_MULTIPLIERS = { 0.001, 0.000621371192 };
	
	private static boolean debug_GPS;
	private static boolean PreInicio=false;
	private static JSONArray JsonArr;
	private static boolean TiempoDefinido;
	private static String tNombreTio = "-";

	public static String getDialigo() {
		return dialigo;
	}
	public static void setDialigo(String dialigo) {
		Globales.dialigo = dialigo;
	}
	public static void settNombreTio(String tNombreTio) {
		Globales.tNombreTio = tNombreTio;
	}
	public synchronized static String gettNombreTio() {
		return tNombreTio;
	}
	public static boolean getPreInicio() {
		return PreInicio;
	}
	public static void setPreInicio(boolean preInicio) {
		PreInicio = preInicio;
	}
	public static synchronized int getComprobante() {
		return Comprobante;
	}
	public static synchronized  void setComprobante(int comprobante) {
		Comprobante = comprobante;
	}
	public static boolean getInicio() {
		return Inicio;
	}
	public static void setInicio(boolean ini) {
		Inicio = ini;
	}

	public static int getTipo_cir() {
		return tipo_cir;
	}
	public static void setTipo_cir(int i) {
		tipo_cir = i;
	}
	public static double getPrecision() {
		return Precision;
	}
	public static void setPrecision(double precision) {
		Precision = precision;
	}


	public static String getPhpLogin() {
		return phpLogin;
	}
	public static String getPhpSesion(){
		return phpSesion;
	}
	private  static String Ciudad="0";
	public static String getCiudad() {
		return Ciudad;
	}
	public static void setCiudad(String ci) {
		Ciudad = ci;
	}
	public static String getNombreVeh() {
		return NombreVeh;
	}
	public static void setNombreVeh(String NVeh) {
		NombreVeh = NVeh;
	}

	public static void setName_Circuito(String cirname) {
		name_Circuito = cirname;
	}

	public static String getName_Circuito() {
		return name_Circuito;
	}

	public static void setPrivacidad(int priva) {
		Privacidad = priva;
	}

	public static int getPrivacidad() {
		return Privacidad;
	}

	public static void setGmt(int gm) {
		Gmt = gm;
	}

	public static int getGmt() {
		return Gmt;
	}

	/**
	 * The array reference is stored as given, not copied, so later changes the caller makes to it
	 * show up in getMeta, and the same holds for the three sector arrays.
	 */
	public static void setMeta(double[] me) {
		Meta = me;
	}

	public static double[] getMeta() {
		return Meta;
	}

	public static void setSector1(double[] se1) {
		Sector1 = se1;
	}

	public static double[] getSector1() {
		return Sector1;
	}

	public static void setSector2(double[] se2) {
		Sector2 = se2;
	}

	public static double[] getSector2() {
		return Sector2;
	}

	public static void setSector3(double[] se3) {
		Sector3 = se3;
	}

	public static double[] getSector3() {
		return Sector3;
	}

	public static void setTipo_Vuelta_Tiempo(int tvt) {
		Tipo_Vuelta_Tiempo = tvt;
	}

	public static int getTipo_Vuelta_Tiempo() {
		return Tipo_Vuelta_Tiempo;
	}
	public static void setSetup(long setu) {
		setup = setu;
	}

	public static long getSetup() {
		return setup;
	}

	public static void setUsuario(String usu) {
		usuario = usu;
	}

	public static void setContraseña(String con) {
		contraseña = con;
	}

	public static void setId_Usuario(int id_usu) {
		id_usuario = id_usu;
	}

	public static String getUsuario() {
		return usuario;
	}

	public static String getContraseña() {
		return contraseña;
	}

	public static int getId_Usuario() {
		return id_usuario;
	}
	public static String passSQL(){
		return "SQL_PASSWORD_PLACEHOLDER";
	}
	public static int getId_Tipo_Veh() {
		return Tipo_Veh;
	}

	public static void setId_Tipo_Veh(int id_tipo_v) {
		Tipo_Veh = id_tipo_v;
	}

	public static void setIdioma(int idi) {
		idioma = idi;
	}

	public static int getIdioma() {
		return idioma;
	}
	public static int getApi() {
		return api;
	}

	public static void setApi(int mApi) {
		api = mApi;
	}
	public static int getId_Vehiculo() {
		return id_vehiculo;
	}

	public static void setId_Vehiculo(int veh) {
		id_vehiculo = veh;
	}

	public static int getSesion_Sesion() {
		return Sesion_Sesion;
	}

	public static void setSesion_Sesion(int sesion_Sesion) {
		Sesion_Sesion = sesion_Sesion;
	}

	public static void setTiempoS1(long l) {
		TiempoS1 = l;
	}

	public static void setTiempoS2(long l) {
		TiempoS2 = l;
	}

	public static long getTiempoS1() {
		return TiempoS1;
	}

	public static long getTiempoS2() {
		return TiempoS2;
	}

	public static int getSesion() {
		return Sesion ;
	}

	public static void setSesion(int se) {
		Sesion = se;
	}

	public static void setActivo(int act) {
		Activo = act;
	}

	public static int getActivo() {
		return Activo;
	}

	public static void setUltimoTiempo(long l) {
		UltimoTiempo = l;
	}

	public static long getUltimoTiempo() {
		return UltimoTiempo;
	}

	/**
	 * The array is kept by reference. Index 0 holds the best lap, 1 the best sector one and 2 the
	 * best sector two, so the array needs at least three elements or the getters below throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void setMejoresTodos(long[] ls) {
		MejorTiempo = ls;
		
	}

	public static long getMejorTiempo() {
		return MejorTiempo[0];
	}
	public static long getMejorS1() {
		return MejorTiempo[1];
	}
	public static long getMejorS2() {
		return MejorTiempo[2];
	}

	public static void setDiferenciaTiempo(long l) {
		DiferenciaTiempo = l;
	}

	public static long getDiferenciaTiempo() {
		return DiferenciaTiempo;
	}

	public static void setTiempoResta(long TR) {
		tiempoResta = TR;
	}

	public static long getTiempoResta() {
		return tiempoResta;
	}

	/**
	 * Deletes depth-first: files and subdirectories go before their parent, because File.delete
	 * fails on a non-empty directory.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}

		// The result only reflects deleting path itself, so a child that could not be removed
		// shows up as false here; a path that does not exist also yields false.
		return (path.delete());
	}

	public synchronized static void setVelocidad(double f) {
		Vel = f;
	}

	public synchronized static double getVelocidad() {
		return Vel;
	}

	public static void setXYZ(double[] fs) {
		XYZ = fs;
	}

	public static double[] getXYZ() {
		return XYZ;
	}

	/**
	 * Also writes the chosen value into TIEMPO_ESPERA: 15000 ms on versions before Honeycomb and
	 * 6000 ms from Honeycomb on.
	 */
	public static int getTimeOut() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			TIEMPO_ESPERA = 15000;
		} else {
			TIEMPO_ESPERA = 6000;
		}
		return TIEMPO_ESPERA;
	}

	/**
	 * Stores a JSON list together with a selected index, which are read back through
	 * Obtener_ListaJson and getPosition.
	 */
	public static void CargasList(JSONArray jsonArr, int position) {
		JsonArr = jsonArr;
		posit = position;
	}

	public static JSONArray Obtener_ListaJson() {
		return JsonArr;
	}

	public static int getPosition() {
		return posit;
	}

	public static void setTiempoRestaGPS(long l) {
		RestaGPS = l;
		
	}
	public  static long getTiempoRestaGPS() {
		return RestaGPS;
	}
	public static long getAnteriorUT() {
		return UT;
	}

	public static  void setAnteriorUT(long t) {
		UT = t;
	}
	public static void setTiempoDefinido(boolean b) {
		TiempoDefinido = b;
	}

	public static boolean getTiempoDefinido() {
		return TiempoDefinido;
	}
	public static int getO_Solo() {
		return O_Solo;
	}

	public static void setO_Solo(int o_Solo) {
		O_Solo = o_Solo;
	}

	public static int getO_Online() {
		return O_Online;
	}

	public static void setO_Online(int o_Online) {
		O_Online = o_Online;
	}

	public static int getO_Unidad() {
		return O_Unidad;
	}

	public static void setO_Unidad(int o_Unidad) {
		O_Unidad = o_Unidad;
	}
	public static int getO_Bloqueo() {
		return O_Bloqueo;
	}

	public static void setO_Bloqueo(int o_Bloqueo) {
		O_Bloqueo = o_Bloqueo;
	}

	public static int getO_Brillo() {
		return O_Brillo;
	}

	public static void setO_Brillo(int o_Brillo) {
		O_Brillo = o_Brillo;
	}
	// rumbo de a hacia b en grados (0-360)
	public static  double Angulo(double lat_a, double lng_a, double lat_b,double lng_b) {
		// Longitude difference in radians, which is later wrapped into the range -π..π.
		double d_lon = deg2rad(lng_b) - deg2rad(lng_a);
		// Difference of Mercator-projected latitudes, ln(tan(φ/2 + π/4)). Using it makes the
		// result the constant-heading (rhumb line) bearing rather than the great-circle start
		// bearing.
		double d_phi = Math.log(Math.tan(deg2rad(lat_b) / 2 + Math.PI / 4)
				/ Math.tan(deg2rad(lat_a) / 2 + Math.PI / 4));

		// If the raw difference is more than half a turn, going the other way around the
		// antimeridian is shorter. For example, a d_lon of 1.5π becomes -0.5π.
		if (Math.abs(d_lon) > Math.PI) {
			if (d_lon > 0) {
				d_lon = ((2 * Math.PI - d_lon) * -1);
			} else {
				d_lon = 2 * Math.PI + d_lon;
			}
		}
		// atan2 gives -180..180 degrees, and adding 360 then taking modulo maps that to 0..360.
		// From (0,0) to (0,90), d_phi is 0 and d_lon is π/2, giving 90. With d_lon at -π/2 it
		// gives -90, which becomes 270.
		return (rad2deg(Math.atan2(d_lon, d_phi)) + 360) % 360;
		}

		// distancia en metros entre dos coordenadas
		public static double DistanciaEntre(double lat1, double long1, double lat2, double long2) {
		double theta = long1 - long2;
		// Spherical law of cosines: the cosine of the central angle between the two points.
		double dist = Math.sin(deg2rad(lat1))* Math.sin(deg2rad(lat2))+ Math.cos(deg2rad(lat1))* Math.cos(deg2rad(lat2))* Math.cos(deg2rad(theta));
		// Floating rounding can push the cosine just past 1 for identical or very close points,
		// and then acos returns NaN, which is caught below.
		dist = Math.acos(dist);
		dist = rad2deg(dist); 
		// One degree of arc is 60 nautical miles, and 1.1515 turns that into statute miles. The
		// next line turns miles into kilometers, so one degree comes to about 69.09 miles, 111.19
		// km, and after the final ×1000, 111189 m.
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;
		// A NaN from acos is reported as a distance of 0.
		if (Double.isNaN(dist)){
			dist = 0;
			}
		return (dist * 1000.0  );
	}

	public static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
		}

		public static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public static String getPhptempVuelta() {
		return phptempVuelta;
	}

	public static boolean getCerrar_Inicio() {
		return Cerrar_Inicio;
	}

	public static void setCerrar_Inicio(boolean cerrar_Inicio) {
		Cerrar_Inicio = cerrar_Inicio;
	}

	public static int getComparacion_Tiempos() {
		return Comparacion_Tiempos;
	}
	public static void setComparacion_Tiempos(int comparacion_Tiempos) {
		Comparacion_Tiempos = comparacion_Tiempos;
	}


	public static int getVERSION() {
		return VERSION;
	}


	public static void setVERSION(int version) {
		VERSION = version;
	}
	private static CardanLinearAcceleration mCardanLinearAcceleration;

	public static void setCardanLinearAcceleration(CardanLinearAcceleration cardanLinearAcceleration) {
		mCardanLinearAcceleration = cardanLinearAcceleration;
	}
	public static CardanLinearAcceleration getmCardanLinearAcceleration() {
		return mCardanLinearAcceleration;
	}
	public static boolean isDebug() {
		return Debug;
	}
	public static void setDebug(boolean debug) {
		Debug = debug;
	}
	public static boolean isArranco() {
		return Arranco;
	}
	
	public static void setArranco(boolean Arranc) {
		Arranco = Arranc;
	}
	private static final String phpLogin="https://www.trackservice.example/ceo/api/checkitoutv2.php";
	private static final String phpUbicacionVuelta="https://www.trackservice.example/ceo/api/livepos.php";
	private static final String phptempVuelta = "https://www.trackservice.example/ceo/api/live.php";
	private static String phpSesion = "https://www.trackservice.example/ceo/api/sesout.php";
	
	/**
	 * On any exception, including a null user or password, the base URL is returned without a
	 * query string.
	 */
	public static String getURLlogin(String terminacion) {
		String url = "https://www.trackservice.example/login/";
		try {
		    // The username is lower-cased before Api.encrypt, and the password is not. The two
		    // encoded values are joined by an encoded "||||" separator. terminacion is appended as
		    // is, without URL encoding.
		    url += "?mov=" + URLEncoder.encode(Api.encrypt(Globales.getUsuario().toLowerCase()), "UTF-8")
		            + URLEncoder.encode("||||", "UTF-8") + URLEncoder.encode(Api.encrypt(Globales.getContraseña()), "UTF-8")
		            + "&ur=" + terminacion;
            } catch (Exception e) { e.printStackTrace(); }
		return url;
	}

	public static final String getHttpRecoveryPassword() {
		return "https://www.trackservice.example/reminder";
	}


	public static void setLongCir(double longiCir) {
		mCirLong  = longiCir;
	}

	public static double getLongCir() {
		return mCirLong;
	}

	public static void setOficialCir(boolean mCirOfi) {
		mOficialCir  = mCirOfi;
		
	}
	public static boolean isOficial() {
		return mOficialCir;
	}
	public static String getPhpubicacionvuelta() {
		return phpUbicacionVuelta;
	}
	@SuppressLint("DefaultLocale")
	public static String pasartiempo(long tiempo) {
		// Whole seconds and minutes come from integer division. For 83456 ms, seconds is 83,
		// minutes is 1 and seconds becomes 23.
		int seconds = (int) (tiempo / 1000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		// Prints minutes, seconds and the millisecond remainder, so 83456 gives "01:23.456".
		// Minutes are not capped at 59 and can grow past two digits.
		return String.format("%02d:%02d.%03d", minutes, seconds,tiempo % 1000);
		}
	/**
	 * Declared after their accessors, which Java allows for static fields. Booleans default to
	 * false and longs to 0.
	 */
	private static long TiempoS1, TiempoS2,UltimoTiempo, DiferenciaTiempo;
	private static boolean Inicio ,Cerrar_Inicio,mOficialCir,continuo;
	private static long[] MejorTiempo = { 0, 0, 0 };
	// con el Bluetooth apagado se da por emparejado
	public static boolean isParied(BluetoothAdapter mbt, String deviceAddress) {
		// Starts as true so that the case of a present but disabled default adapter returns true
		// without looking at bonded devices.
		boolean pair = true;
		// The disabled check uses the system default adapter, while the bonded-device lookup below
		// uses the adapter passed in as mbt.
		if ((BluetoothAdapter.getDefaultAdapter() != null)&& (!BluetoothAdapter.getDefaultAdapter().isEnabled())) {
			} else {
			pair = false;
			BluetoothAdapter mBluetoothAdapter;
			Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
			// With a null mbt, pair stays false from the line above, so the result is false.
			if (mbt != null) {
				mBluetoothAdapter = mbt;
				pairedDevices = mBluetoothAdapter.getBondedDevices();
				for (BluetoothDevice bluetoothDevice : pairedDevices) {
					// Addresses are compared case-insensitively by lower-casing both sides. The
					// loop stops at the first match, and with no bonded devices pair stays false.
					if (deviceAddress.toLowerCase().equals(bluetoothDevice.getAddress().toLowerCase())) {
						pair = true;
						break;
						} else {
							pair = false;
							}
					}
				}
			}
		return pair;
		
		} // buscar si esta emparejado con la fita
	/**
	 * continuo is a plain static flag, false until setContinuo is called.
	 */
	public static boolean isContinuo() {
		return continuo;
	}
	public static void setContinuo(boolean continua) {
		continuo = continua;
	}
	public static boolean isDebug_GPS() {
		return debug_GPS;
	}
}
