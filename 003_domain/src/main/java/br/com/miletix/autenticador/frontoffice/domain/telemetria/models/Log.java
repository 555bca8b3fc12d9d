package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

/**
 * Contém as informações de uma execução de rotina.
 *
 */
public class Log {

    /**
     * Thread principal.
     */
    private int mainThread;
    /**
     * Thread.
     */
    private int thread;
    /**
     * Módulo da rotina.
     */
    private String moduleId;
    /**
     * Grupo da rotina.
     */
    private String groupId;
    /**
     * Slot da rotina.
     */
    private String slotId;
    /**
     * Código da rotina.
     */
    private String routine;
    /**
     * Situação da execução.
     */
    private String status;
    /**
     * Tipo da operação.
     */
    private String operationType;
    /**
     * Tempo de uso, em segundos.
     */
    private int laptime;
    /**
     * Início da execução, yyyy-MM-dd'T'HH:mm:ss.
     */
    private String dateLog;

    public int getMainThread() {
        return mainThread;
    }

    public void setMainThread(int mainThread) {
        this.mainThread = mainThread;
    }

    public int getThread() {
        return thread;
    }

    public void setThread(int thread) {
        this.thread = thread;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getRoutine() {
        return routine;
    }

    public void setRoutine(String routine) {
        this.routine = routine;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public int getLaptime() {
        return laptime;
    }

    public void setLaptime(int laptime) {
        this.laptime = laptime;
    }

    public String getDateLog() {
        return dateLog;
    }

    public void setDateLog(String dateLog) {
        this.dateLog = dateLog;
    }

}
