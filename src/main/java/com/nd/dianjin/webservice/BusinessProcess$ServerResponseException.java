package com.nd.dianjin.webservice;

public class BusinessProcess$ServerResponseException extends Exception {
}
