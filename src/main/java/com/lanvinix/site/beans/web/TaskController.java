/*
 * Dispatches every task request by its "service" parameter: it opens, creates, duplicates, saves,
 * deletes, lists and prints tasks, manages the workers assigned to a task, and returns JSON for
 * grids and autocomplete. handleRequest checks view and write rights first and then runs the block
 * whose service name matches. Each block either stores request attributes for a JSP or builds a
 * ready response with HTMLTools. The private helpers share the controller's per-request fields
 * (request, session, result, pageName, pageTitle), so they are only valid while handleRequest is
 * running. At the end, the chosen template path is returned and the page name, title and edit flag
 * are published for it.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.Task.Task;
import com.lanvinix.crm.Task.TaskResource;
import com.lanvinix.crm.Task.TaskResources;
import com.lanvinix.crm.Task.Tasks;
import com.lanvinix.crm.Task.TimeReportRecord;
import com.lanvinix.crm.Task.TimeReportRecords;
import com.lanvinix.crm.User.Rights;
import com.lanvinix.crm.User.User;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.site.beans.html.HTMLToolBar;
import com.lanvinix.site.beans.html.HTMLTools;
import com.lanvinix.site.beans.html.HTMLWindow;
import com.lanvinix.site.http.RequestHandler;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class TaskController implements RequestHandler {
	/**
	 * The request's service name, which is normalized to "" when absent; selectUserTasks reads it
	 * to tell SELECT from SELECT_USER_TASKS.
	 */
	private String service = null;
	private String pageName = "";
	private String pageTitle = "";
	/**
	 * Template path or rendered response returned by handleRequest; each service block or helper
	 * overwrites it.
	 */
	private String result = "";
	private PageContext pageContext;
	private HttpServletRequest request;
	private Session session;
	private Application application;
	/**
	 * Whether the user may write tasks; it blocks writing services and also enables or disables
	 * toolbar buttons and the page's "Edit" attribute.
	 */
	private boolean canEdit = true;
	
	/**
	 * Synchronized because all request state is kept in instance fields, so two concurrent calls
	 * on one controller would overwrite each other's request, session and result.
	 */
	public synchronized String handleRequest(PageContext pageContext, HttpServletRequest request) throws Exception {
		this.pageContext = pageContext;
		this.request = request;
		this.session = (Session) pageContext.getAttribute("pSession", PageContext.SESSION_SCOPE);
		this.application = (Application) pageContext.getAttribute("pApplication", PageContext.APPLICATION_SCOPE);
		// Computed before the rights check, because that check and every toolbar built below
		// depend on it.
		this.canEdit = this.session.getUser().canWrite(Rights.TASKS); 
		this.service = request.getParameter("service");
		this.pageTitle = "PROJECTS";
		
		// A user without the view right is always refused, and a view-only user is refused only
		// for writing services; for example, a view-only SAVE gets the no-access page, while the
		// same user's EDIT still opens the window.
		if (!this.session.getUser().canView(Rights.TASKS) || (!this.canEdit && this.changesTasks())) {
			this.pageName = "login/no_access.jsp";
			this.result = "templates/blankwindow.jsp";
		} else {
			// Normalized so the equalsIgnoreCase tests below cannot throw on a request without a
			// service.
			if (this.service==null) {
				this.service = "";
			}

			/* Edit Task *************************************************************************/
			if (this.service.equalsIgnoreCase("EDIT")) {
				int id = Tools.stringToInt(request.getParameter("taid"));
				Task task = new Task(this.session, id);
				this.setupTaskWindow(task, "");
			}

			/* Duplicate Task *************************************************************************/
			if (this.service.equalsIgnoreCase("DUPLICATE")) {
				int id = Tools.stringToInt(request.getParameter("taid"));
				Task task = new Task(this.session, id);
				// The window is filled from the copy that duplicate returns, not from the loaded
				// task.
				task = task.duplicate();
				this.setupTaskWindow(task, "");
			}

			/* New Task *************************************************************************/
			if (this.service.equalsIgnoreCase("NEW")) {
				int step = Tools.stringToInt(request.getParameter("step"));
				int projectId = Tools.stringToInt(request.getParameter("prid"));

				// Step 0 only shows the creation wizard, and the project id travels on as "prid"
				// so step 1 can tell project tasks from quick tasks.
				if (step == 0) {
					this.result = "templates/wizard.jsp";
					HTMLWindow wnd = new HTMLWindow();
					wnd.addTab("NEW_TASK", "NEW_TASK", "tasks/new.jsp");
					request.setAttribute("topforms", wnd);
					HTMLToolBar toolbar = new HTMLToolBar();
					toolbar.addButton("arrowr-s.gif", "save()", this.canEdit, "NEXT");
					request.setAttribute("toolBar", toolbar);
					request.setAttribute("onload", "");
					request.setAttribute("prid", Integer.toString(projectId));
				}
				
				if (step == 1) {
					int typeId;
					
					Task task = new Task(this.session);
					task.setSubject(Tools.chkNull(request.getParameter("subject")));
					task.setDescription(Tools.chkNull(request.getParameter("description")));
					task.setPlannedStart(new XDate(request.getParameter("opendate")));
					task.setPlannedEnd(new XDate(request.getParameter("limit")));
					task.setParentId(HTMLTools.getHiddenValue(request, "parent"));
					
					// A non-zero project id gives a project task of type 1, or Task.TYPE_MILESTONE
					// when the "millestone" box is ticked; with prid 0 the task gets type 0 and no
					// project.
					if (projectId != 0) {
						/* Regular task *************************************/
						task.setProjectId(projectId);
						typeId = 1;
	
						boolean milestone = Tools.stringToBoolean(request.getParameter("millestone"));
		
						/* 2 = milestone, 1 = regular task */
						if (milestone) {
							typeId = Task.TYPE_MILESTONE;
						} else {
							typeId = 1;
						}
					} else {
						/* Quick task ***************************************/
						typeId = 0;
					}

					task.setTypeId(typeId);
					// The large order value puts a new task after existing ones when tasks are
					// sorted by order.
					task.setOrder(999999);
					
					// The task is saved before its project so the project recomputes with the new
					// task, and before getId so the script below gets the stored id.
					task.save();
					task.getProject().save();  /* Update informacion */

					// Resetting the tasks timestamp lets clients detect changes through
					// getServerChanges, which the script below calls.
					this.application.getUpdateManager().resetTasksTimestamp();

					// The script opens the new task for editing in the top window, pulls server
					// changes and closes the wizard.
					String js = "<script>\n";
					js += "editTask(";
					js += Integer.toString(task.getId());
					js += ");\n";
					js += "window.top.getServerChanges();\n";
					js += "window.top.closeWindow('NEW_TASK');\n";
					js += "</script>\n";
					this.result = HTMLTools.drawString(request, js);
				}
			}

			/* Save Task *************************************************************************/
			if (this.service.equalsIgnoreCase("SAVE")) {
				int id = Tools.stringToInt(request.getParameter("taid"));
				Task task = new Task(this.session, id);
				
				/* Fills HTML Form data */
				this.applyTaskForm(task);
				
				// The JSON reply carries the saved task on success or error code TA01 with the
				// task's last error message on failure.
				if (task.save()) {
					this.application.getUpdateManager().resetTasksTimestamp();
					String json = "{\"result\":true,";					
					json += "\"object\":";
					json += task.toJSON();
					json += "}";					
					this.result = HTMLTools.jsonResponse(request, json);
				} else {
					String json = "{\"result\":false,";
					json += "\"error\":{";
					json += "\"code\":\"TA01\",";
					json += "\"description\":\"";
					json += Tools.stringToXMLString(task.getLastErrorMessage());
					json += "\"";
					json += "}";
					json += "}";
					this.result = HTMLTools.jsonResponse(request, json);
				}				
			}

            /* Delete Task Optional ******************************************************************************/
            if (this.service.equalsIgnoreCase("DELETE")) {
                int id = Tools.stringToInt(request.getParameter("taid"));

                Task task = new Task(this.session, id);

                // On success, the parent is refreshed and the window named "TASK" plus the id is
                // closed; on failure, the task window is redrawn with an error call run on load.
                if (task.delete()) {
                    this.application.getUpdateManager().resetTasksTimestamp();
                    this.result = HTMLTools.refreshParentAndCloseWindow(request, "TASK" + Integer.toString(id), "");
                } else {
                    this.setupTaskWindow(task, "error('ERROR','MSG_OPERATION_CANCELED: " + Tools.stringToHtmlString(task.getLastErrorMessage()) + "');");
                }
            }

			/* List Tasks ****************************************************************/
			if (this.service.equalsIgnoreCase("LIST")) {
				int step = Tools.stringToInt(request.getParameter("step"));

				// Step 0 renders the list page around the query, and step 1 returns the same query
				// as a JSON page for the pager.
				if (step == 0) {
					this.pageName = "tasks/list.jsp";
					this.result = "templates/emptywindow.jsp";
					request.setAttribute("query", this.buildTaskQuery());
					request.setAttribute("command", "editTask");
					// When an owner is given, the owner filter is excluded, so ";;" becomes
					// ";;;owner;".
					String excludedFilters = ";;";
					Hashtable xrefs = new Hashtable();
					String owner = Tools.chkNull(request.getParameter("owner"));
                    if (!owner.isEmpty()) {
                        excludedFilters += ";owner;";
                    }
					request.setAttribute("excludedFilters", excludedFilters);
					request.setAttribute("xrefs", xrefs);
				}

				if (step == 1) {
					request.setAttribute("query", this.buildTaskQuery());
					this.pageName = "miscellaneous/display_virtual_query_pager.jsp";					
					this.result = "templates/json_page.jsp";
				}
			}			

			/* Print list *************************************************************/
			if (this.service.equalsIgnoreCase("PRINT_LIST")) {
				// Prints the same filtered query as LIST through the report template.
				this.pageTitle = "PROJECTS";
				Query query = buildTaskQuery();
				request.setAttribute("query", query);
				this.pageName = "print_query.jsp";
				this.result = "template_report.jsp";
			}			

			/* List TaskResources (json) Optional ******************************************************************/
			if (this.service.equalsIgnoreCase("LIST_RESOURCES")) {
				this.listResources();
			}

            /* Select a task (dialog) Optional ************************************************/
            if (this.service.equalsIgnoreCase("SELECT")) {
                // SELECT and SELECT_USER_TASKS share one helper, which reads this.service to
                // choose which tasks to load.
                this.selectUserTasks();
            }

            /* Select a user task (dialog) Optional ************************************************/
            if (this.service.equalsIgnoreCase("SELECT_USER_TASKS")) {
                this.selectUserTasks();
            }

            /* Print ***********************************************************************************/
            if (this.service.equalsIgnoreCase("PRINT")) {
                int id = Tools.stringToInt(request.getParameter("taid"));
                Task task = new Task(this.session, id);
                this.pageTitle = task.toString();
                request.setAttribute("task", task);
                this.pageName = "reports/r_task.jsp";
                this.result = "templates/report.jsp";
            }

            /* Work with a task resource ******************************************************/
			if (this.service.equalsIgnoreCase("WORKER")) {
				// WORKER works in three steps: step 0 shows the resource form, step 1 redraws it
				// with the posted values without saving, and step 2 saves.
				int step = Tools.stringToInt(request.getParameter("step"));
				int taskId = Tools.stringToInt(request.getParameter("taid"));
				int resourceId = Tools.stringToInt(request.getParameter("trid"));

				if (step == 0) {
					TaskResource taskResource = new TaskResource(this.session, resourceId);
					// A new resource (trid 0 or unknown) is tied to the task from "taid" so the
					// form knows its task.
					if (taskResource.isNew()) {
						taskResource.setTaskId(taskId);
					}
					HTMLWindow wnd = new HTMLWindow(180);
					wnd.addTab("RESOURCES", "RESOURCE", "tasks/worker.jsp");
					request.setAttribute("topforms", wnd);
					HTMLToolBar toolbar = new HTMLToolBar();
					toolbar.addButton("save-s.gif", "save()", this.canEdit, "SAVE");
					// Delete is enabled only for a stored resource with write rights, since a new
					// one has nothing to delete.
					toolbar.addButton("delete-s.gif", "remove()", this.canEdit && !taskResource.isNew(), "DELETE");
					request.setAttribute("toolBar", toolbar);
					request.setAttribute("tr", taskResource);
					this.result = "templates/wizard.jsp";
				}
				
				if (step == 1) {
					int userId = HTMLTools.getHiddenValue(request, "user");
					double cost = Tools.stringToDouble(request.getParameter("cost"));
					int roleId = HTMLTools.getHiddenValue(request, "role");
					int ocupation = Tools.stringToInt(request.getParameter("ocupation"));
					TaskResource taskResource = new TaskResource(this.session, resourceId);
					
					if (taskResource.isNew()) {
						taskResource.setTaskId(taskId);
					}
					
					// Changing the user replaces the typed cost with that user's internal cost;
					// for example, switching from user 5 to user 7 takes user 7's internal cost,
					// and keeping user 5 keeps the posted cost.
					if (userId != taskResource.getUserId()) {
						cost = (new User(this.session, userId)).getInternalCost();	
					}					

					taskResource.setUserId(userId);
					taskResource.setRoleId(roleId);
					taskResource.setOcupation(ocupation);					
					taskResource.setCost(cost);					

					this.result = "templates/wizard.jsp";
					HTMLWindow wnd = new HTMLWindow(180);
					wnd.addTab("RESOURCES", "RESOURCE", "tasks/worker.jsp");
					request.setAttribute("topforms", wnd);
					HTMLToolBar toolbar = new HTMLToolBar();
					toolbar.addButton("save-s.gif", "save()", this.canEdit, "SAVE");
					toolbar.addButton("delete-s.gif", "remove()", this.canEdit && !taskResource.isNew(), "DELETE");
					request.setAttribute("toolBar", toolbar);
					request.setAttribute("tr", taskResource);
				}
								
				if (step == 2) {
					int userId = HTMLTools.getHiddenValue(request, "user");
					double cost = Tools.stringToDouble(request.getParameter("cost"));
					int roleId = HTMLTools.getHiddenValue(request, "role");
					int ocupation = Tools.stringToInt(request.getParameter("ocupation"));
					
					// With trid 0, the worker is added through the task and the task is saved.
					// Otherwise, the resource is updated and its task is saved afterwards so
					// task-level values follow the change.
					if (resourceId==0) {
						Task task = new Task(this.session, taskId);
						task.addResource(userId, roleId, ocupation, cost);
						task.save();
					} else {
						TaskResource taskResource = new TaskResource(this.session, resourceId);
						taskResource.setUserId(userId);
						taskResource.setRoleId(roleId);
						taskResource.setOcupation(ocupation);						
						taskResource.setCost(cost);						
						taskResource.save();
						taskResource.getTask().save();
					}
					this.result = HTMLTools.refreshParentAndCloseWindow(request, "WORKER", "");
				}				
			}

            /* Delete a worker ******************************************************/
            if (this.service.equalsIgnoreCase("DELETE_WORKER")) {
                int resourceId = Tools.stringToInt(request.getParameter("trid"));
                TaskResource taskResource = new TaskResource(this.session, resourceId);
                // The task is fetched before the resource is deleted and then saved, so it still
                // has a reference after deletion.
                Task task = taskResource.getTask();
                taskResource.delete();
                task.save();
                this.result = HTMLTools.refreshParentAndCloseWindow(request, "WORKER", "");
            }

            /* Duration has changed ************************************************************/
            if (this.service.equalsIgnoreCase("CHANGE_DURATION")) {
                int id = Tools.stringToInt(request.getParameter("taid"));
                Task task = new Task(this.session, id);
                this.applyTaskForm(task);
                // The duration counts the start day, so it is reduced by one. A duration of 3 from
                // the 10th adds 2 days and sets the end to the 12th. A missing or zero duration
                // gives -1 and leaves the end from the form.
                int duration = Tools.stringToInt(request.getParameter("duration")) - 1;
                // The end date is rebuilt from the posted start, not from the task's stored start.
                XDate plannedEnd = new XDate(Tools.chkString(request.getParameter("plannedstart")));
                if (duration >= 0) {
                    plannedEnd.addDays(duration);
                    task.setPlannedEnd(new XDate(plannedEnd));
                }
                if (task.save()) {
                    this.result = HTMLTools.jsonResponse(request, "{\"result\":true}");
                } else {
                    this.result = HTMLTools.jsonResponse(request, "{\"result\":false,\"error\":{\"code\":\"TA01\",\"description\":\""
                            + Tools.stringToJSONString(task.getLastErrorMessage()) + "\"}}");
                }
            }

            /* Remove a worker *****************************************************************/
			if (this.service.equalsIgnoreCase("REMOVE_WORKER")) {
				int resourceId = Tools.stringToInt(request.getParameter("trid"));
				TaskResource tr = new TaskResource(this.session, resourceId);
				// The task id is read from the resource before delete, and the response sends the
				// parent back to that task's edit window.
				this.result = HTMLTools.proxy(request, "parent.location='ftrack?action=TaskController&service=EDIT&taid=" + Integer.toString(tr.getTaskId()) + "'");
				tr.delete();
			}

			/* List USer Project Tasks ****************************************************************/
			if (this.service.equalsIgnoreCase("LIST_USER_PROJECT_TASKS")) {
				this.listUserProjectTasks();
			}

			/* List Time Report Records (json) Optional ******************************************************************/
			if (this.service.equalsIgnoreCase("LIST_TIME_REPORT_RECORDS")) {
				this.listTimeReportRecords();
			}

			/* Set task as done ****************************************************************/
			if (this.service.equalsIgnoreCase("DONE")) {
				int id = Tools.stringToInt(request.getParameter("taid"));
				Task task = new Task(this.session, id);
				// On success, the parent is refreshed and redirected to the task's edit page; on
				// failure, the task window is shown with the error as an alert.
				if (task.softSetAsDoneDone()) {
					this.result = HTMLTools.refreshParentAndRedirecTo(request, "ftrack?action=TaskController&service=EDIT&taid=" + Integer.toString(task.getId()));
				} else {
					this.setupTaskWindow(task, "alert('MSG_OPERATION_CANCELED: " + task.getLastErrorMessage() + "');");
				}
			}

            /* Reopen a task *******************************************************************/
            if (this.service.equalsIgnoreCase("REOPEN")) {
                int id = Tools.stringToInt(request.getParameter("taid"));
                Task task = new Task(this.session, id);
                if (task.reOpen()) {
                    this.result = HTMLTools.refreshParentAndRedirecTo(request, "ftrack?action=TaskController&service=EDIT&taid=" + Integer.toString(task.getId()));
                } else {
                    this.setupTaskWindow(task, "alert('MSG_OPERATION_CANCELED: " + task.getLastErrorMessage() + "');");
                }
            }

			/* Autocomplete ***************************************************************/
			if (this.service.equalsIgnoreCase("AUTOCOMPLETE")) {
				// The "q" text and project id go to Tasks.autocomplete, and the result is rendered
				// as a JSON object.
				int projectId = Tools.stringToInt(request.getParameter("prid"));
				String query = Tools.chkNull(request.getParameter("q"));			
				Tasks tasks = new Tasks(this.session);
				request.setAttribute("data", tasks.autocomplete(query, projectId));
				this.result = "templates/json_object.jsp";
			}

		}
		
		// These attributes are set on every path, including the no-access one, so the template
		// always finds them.
		request.setAttribute("Edit", this.canEdit);
		request.setAttribute("pageName", this.pageName);
		request.setAttribute("pageTitle", this.pageTitle);
		return this.result;
	}

	/* The services that change tasks or their workers, which need the right to write tasks */
	private boolean changesTasks() {
		// Reads the raw parameter instead of this.service because it runs before the service field
		// is normalized.
		String service = Tools.chkNull(this.request.getParameter("service"));
		int step = Tools.stringToInt(this.request.getParameter("step"));
		// NEW and WORKER are writing services only in their saving steps (1 and 2); their earlier
		// steps only display forms.
		return service.equalsIgnoreCase("SAVE") || service.equalsIgnoreCase("DELETE") || service.equalsIgnoreCase("DUPLICATE")
				|| service.equalsIgnoreCase("DELETE_WORKER") || service.equalsIgnoreCase("REMOVE_WORKER") || service.equalsIgnoreCase("CHANGE_DURATION")
				|| service.equalsIgnoreCase("DONE") || service.equalsIgnoreCase("REOPEN") || (service.equalsIgnoreCase("NEW") && step == 1)
				|| (service.equalsIgnoreCase("WORKER") && step == 2);
	}

	/**
	 * Shared by EDIT, DUPLICATE and the failure paths of DELETE, DONE and REOPEN; onLoad is the
	 * script the window runs after loading, such as an error message.
	 */
	private void setupTaskWindow(Task task, String onLoad) {
		this.pageTitle = task.toString();
		this.request.setAttribute("audit", task.getAudit());
		this.request.setAttribute("onload", onLoad);
		this.request.setAttribute("task", task);
		this.result = "templates/window.jsp";
		this.request.setAttribute("pageconfiguration", "tasks/pageconfiguration.jsp");
		this.request.setAttribute("jscript", "tasks/js.jsp");		
	}
	
	private void applyTaskForm(Task task) {
		// Only project tasks take form values; a task without a project is left unchanged.
		if (task.hasProject()) {
			task.setCode(Tools.chkNull(this.request.getParameter("code")));
			task.setOrder(Tools.stringToInt(this.request.getParameter("order")));
			task.setSubject(Tools.chkNull(this.request.getParameter("subject")));
			task.setDescription(Tools.chkNull(this.request.getParameter("description")));
			task.setPlannedStart(new XDate(this.request.getParameter("plannedstart")));
			task.setPlannedEnd(new XDate(this.request.getParameter("plannedend")));
			task.setParentId(HTMLTools.getHiddenValue(this.request, "parent"));
		
			int typeId;
			// The form's "millestone" checkbox decides the type, so a project task always ends up
			// as type 1 or milestone.
			boolean milestone = Tools.stringToBoolean(this.request.getParameter("millestone"));

			/* 2 = milestone, 1 = regular task */
			if (milestone) {
				typeId = Task.TYPE_MILESTONE;
			} else {
				typeId = 1;
			}
			task.setTypeId(typeId);
			int managerId = HTMLTools.getHiddenValue(this.request, "manager");
			// Progress is taken from the form only when the project is neither on design nor on
			// evaluation; otherwise the stored progress stays.
			if (!task.getProject().isOnDesign() && !task.getProject().isOnEvaluation()) {
				task.setProgress(Tools.stringToInt(this.request.getParameter("progress")));
			}
			// A manager value of 0 leaves the current manager in place instead of clearing it.
			if (managerId!=0) {
				task.setManagerId(managerId);
			}
		}
	}	

	/**
	 * The query starts from Tasks.loadProjectTasksQuery and then takes the request's HTTP
	 * parameters, so LIST and PRINT_LIST apply the same filters.
	 */
	private Query buildTaskQuery() {
		Tasks tasks = new Tasks(this.session); 
		Query query = new Query(this.session, tasks.loadProjectTasksQuery());
		query.addHTTPParameters(this.request);
		return query;
	}
		
	private void listResources() {
		int id = Tools.stringToInt(request.getParameter("taid"));
		Task task = new Task(this.session, id);
		TaskResources taskResources = task.getTaskResources();
		StringBuffer json = new StringBuffer();
		
		int count = 0;
		// A comma is placed before every item except the first; for two resources, this gives
		// {"total":2,"rows":[{...},{...}]}, with the header inserted at the front afterwards.
		for (int n = 0; n < taskResources.getCount(); n++) {
			TaskResource taskResource = taskResources.getItem(n);
			String comma = "";
			if (n > 0) {
				comma = ",";
			}
			json.append(comma);
			json.append("{\"id\":").append(Integer.toString(taskResource.getId())).append(",");
			json.append("\"worker\":\"").append(Tools.stringToJSONString(taskResource.getUser().getLongName())).append("\",");
			json.append("\"role\":\"").append(Tools.stringToJSONString(taskResource.getRole().toString())).append("\",");
			json.append("\"ocupation\":").append(Integer.toString(taskResource.getOcupation())).append(",");			
			json.append("\"cost\":").append(Double.toString(taskResource.getCost()));			
			json.append("}");
			count++;
		}
		// count always equals getCount here, so "total" is the number of rows sent.
		json.insert(0, "{\"total\":" + Integer.toString(count) + ",\"rows\":[");
		json.append("]}");
		this.result = HTMLTools.jsonResponse(request, json.toString());
	}

	private void listTimeReportRecords() {
		int id = Tools.stringToInt(request.getParameter("taid"));
		Task task = new Task(this.session, id);
		TimeReportRecords records = task.getTimeReportRecords();
		StringBuffer json = new StringBuffer();
		
		int count = 0;
		// Builds the same total/rows JSON as listResources, with date, user, description and hours
		// for each record.
		for (int n = 0; n < records.getCount(); n++) {
			TimeReportRecord record = records.getItem(n);
			String comma = "";
			if (n > 0) {
				comma = ",";
			}
			json.append(comma);
			json.append("{\"id\":").append(Integer.toString(record.getId())).append(",");
			// Text values go through stringToJSONString, while numbers are written bare.
			json.append("\"date\":\"").append(Tools.stringToJSONString(record.getDate().toShortString())).append("\",");
			json.append("\"user\":\"").append(Tools.stringToJSONString(record.getUser().getLongName())).append("\",");
			json.append("\"description\":\"").append(Tools.stringToJSONString(record.getDescription())).append("\",");
			json.append("\"hours\":").append(Double.toString(record.getHours()));			
			json.append("}");
			count++;
		}
		json.insert(0, "{\"total\":" + Integer.toString(count) + ",\"rows\":[");
		json.append("]}");
		this.result = HTMLTools.jsonResponse(request, json.toString());
	}

	/**
	 * The dialog of SELECT (the partition's tasks, or the project prid's) and of SELECT_USER_TASKS
	 * (the user's tasks): step 0 lists them, step 1 hands the chosen one back.
	 */
	private void selectUserTasks() {
		// usid is not used to load tasks; it is only passed on in the step-1 URL.
		int userId = Tools.stringToInt(request.getParameter("usid"));
		int step = Tools.stringToInt(request.getParameter("step"));
		String label = Tools.chkNull(request.getParameter("label"));

		if (step == 0) {
			Tasks tasks = new Tasks(this.session);
			if (this.service.equalsIgnoreCase("SELECT")) {
				tasks.loadTasks(Tools.stringToInt(request.getParameter("prid")));
			} else {
				tasks.loadUserProjectTasks();
			}
			// Each row holds the task id, the task text and the project's long name; the header
			// names only the second and third columns.
			String data[][] = new String[tasks.getCount()][3];
			String header[] = new String[2];
			header[0] = "TASK";
			header[1] = "PROJECT";
			for (int n = 0; n < tasks.getCount(); n++) {
			    data[n][0] = Integer.toString(tasks.getItem(n).getId());
			    data[n][1] = tasks.getItem(n).toString();
			    data[n][2] = tasks.getItem(n).getProject().toLongString();
			}
            this.result = "templates/emptywindowscrollable.jsp";
            this.pageName = "miscellaneous/array_select.jsp";
            request.setAttribute("data", data);
			request.setAttribute("header", header);
			// The URL repeats this.service so the chosen row comes back to the same service at
			// step 1, along with the label and user id.
			String url = "ftrack?action=TaskController&service=" + this.service + "&step=1&label=";
			url += label;
			url += "&usid=";
			url += Integer.toString(userId);
			request.setAttribute("url", url);
			request.setAttribute("icon", "icons/infonode-s.gif");
		}

		if (step == 1) {
			int id = Tools.stringToInt(request.getParameter("id"));
			Task task = new Task(this.session, id);
			/* Escape the label so it stays inside the single-quoted script string */
			String jsLabel = label.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C")
					.replace("\n", "\\n").replace("\r", "\\r");
			// The script hands the label and the task's JSON to the top window and closes the
			// SELECT_TASK dialog; for example, a label of a'b is written as a\'b.
			String js = "<script>\n";
			js += "window.top.object_label='" + jsLabel + "';\n";
			js += "window.top.object_value=" + task.toJSON() + ";\n";
			js += "window.top.closeWindow('SELECT_TASK');\n";
			js += "</script>\n";
			this.result = HTMLTools.drawString(request, js);
		}
	}

	/**
	 * Like buildTaskQuery, but based on loadUserProjectTasksQuery.
	 */
	private Query buildUserProjectTasksQuery() {
		Tasks tasks = new Tasks(this.session); 
		Query query = new Query(this.session, tasks.loadUserProjectTasksQuery());
		query.addHTTPParameters(this.request);
		return query;
	}

	/**
	 * Mirrors the two LIST steps: step 0 builds the user-task list page, and step 1 returns the
	 * same query as a JSON page.
	 */
	public void listUserProjectTasks() {
		int step = Tools.stringToInt(this.request.getParameter("step"));

		if (step == 0) {
			this.pageName = "tasks/list_user_tasks.jsp";
			this.result = "templates/emptywindow.jsp";
			this.request.setAttribute("query", this.buildUserProjectTasksQuery());
			this.request.setAttribute("command", "editTask");
			// As in LIST, an owner parameter turns ";;" into ";;;owner;".
			String excludedFilters = ";;";
			Hashtable xrefs = new Hashtable();
			String owner = Tools.chkNull(request.getParameter("owner"));
            if (!owner.isEmpty()) {
                excludedFilters += ";owner;";
            }
			this.request.setAttribute("excludedFilters", excludedFilters);
			this.request.setAttribute("xrefs", xrefs);
		}

		if (step == 1) {
			this.request.setAttribute("query", this.buildUserProjectTasksQuery());
			this.pageName = "miscellaneous/display_virtual_query_pager.jsp";					
			this.result = "templates/json_page.jsp";
		}
	}

}
