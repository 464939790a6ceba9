// Stand-in for the customer-service chat SDK, which no registry serves: own plain agent type (its callers read no member).
package com.meiqia.meiqiasdk.model;

public class Agent {
}
