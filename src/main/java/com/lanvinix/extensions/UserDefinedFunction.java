package com.lanvinix.extensions;

import com.lanvinix.crm.ObjectTypes;

/**
 * Especificaciones de funciones definidas por usuario.
 */
public class UserDefinedFunction {
	/**
	 * Allowed values for target; new instances default to the main window.
	 */
	public static int TARGET_MAIN_WINDOW = 0;
	public static int TARGET_NEW_WINDOW = 1;
	public static int TARGET_EXTERNAL_WINDOW = 2;

	private boolean active = true;
	private String name = "";
	private String function = "";
	private String icon = "";
	private int objectTypeId = 0;
	private boolean onlyPrivileged = false;
	private boolean flag = false;
	private boolean onlyRoot = false;
	private int order = 0; 
	private int target = TARGET_MAIN_WINDOW;
	private int attachmentId = 0;


	/**
	 * Constructor vacio.
	 */
	public UserDefinedFunction() {
	}

	/**
	 * Define una función definida por usuario.
	 * 
	 * @param name descripción o subtitulo del botón.
	 * @param function función a ejecutar.
	 * @param icon icono a mostrar para la función.
	 * @param objectTypeId tipo de objeto en donde seria aplicable la función.
	 * @param target formato de salida de la función, ver las constantes posibles.
	 */
	public UserDefinedFunction(String name,String function,String icon,int objectTypeId, int target) {
		this.name = name;
		this.function = function;
		this.icon = icon;
		this.objectTypeId = objectTypeId;
		this.target = target;
	}


	/**
	 * Identificador del attachment asociado.
	 */
	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	public int getAttachmentId() {
		return this.attachmentId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setActive(boolean  active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}


	/**
	 * Rules below are plain flags; enforcing them is left to callers.
	 */
	public boolean onlyRoot() {
		return onlyRoot;
	}

	public void setOnlyRoot(boolean onlyRoot) {
		this.onlyRoot = onlyRoot;

	}

	/**
	 * Administrators and supervisors share one flag, so setting either one overwrites the other.
	 */
	public boolean onlyAdministrators() {
		return onlyPrivileged;
	}

	public void setOnlyAdministrators(boolean onlyAdministrators) {
		this.onlyPrivileged = onlyAdministrators;
	}

	public boolean onlySupervisors() {
		return onlyPrivileged;
	}

	public void setOnlySupervisors(boolean onlySupervisors) {
		this.onlyPrivileged = onlySupervisors;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getObjectTypeId() {
		return this.objectTypeId;
	}

	public void setObjectTypeId(int objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	/**
	 * Turns the stored type id into its name through ObjectTypes.
	 */
	public String getObjectType() {
		return ObjectTypes.getName(this.objectTypeId);
	}

	/**
	 * Nombre de la función definida por usuario.
	 * @param title nombre o descripción de la función.
	 */
	public void setName(String title) {
		this.name = title;
	}

	/**
	 * Función a ejecutar.
	 * @param function función a ejecutar.
	 */
	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * Icono de referencia.
	 * @deprecated
	 */
	@Deprecated
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return this.name;
	}

	public String getFunction() {
		return function;
	}

	public boolean hasFunction() {
		// Needs a non-null function; the five-argument constructor stores whatever it is given, so
		// a null here throws.
		if(this.function.length()==0) return false;
		return true;
	}



	/**
	 * @deprecated
	 */
	@Deprecated
	public String getIcon() {
		return this.icon;
	}


	/**
	 * Si hay un icono disponible.
	 * @deprecated
	 */
	@Deprecated
	public boolean hasIcon() {
		// A blank icon, spaces only, counts as no icon.
		if(icon.trim().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Cadena HTML a generar un icono para la funcion definida.
	 * 
	 * @return cadena de formato HTML con el icono de la función actual.
	 */
	@Deprecated
	public String getIconHTMLString() {
		// The icon path goes into the src attribute exactly as stored, with nothing escaped.
		return "<img src='"+getIcon()+"' align='absmiddle' border='0'>";
	}

}
